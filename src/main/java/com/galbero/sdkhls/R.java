package com.galbero.sdkhls;

public final class R {
    public static final class attr {
        public static final int debug = 0x7f0100b2;
    }
    public static final class styleable {
        public static final int[] BradburyGlWidget = {
                0x7f0100b2
        };
        public static final int BradburyGlWidget_debug = 0;
    }
}
