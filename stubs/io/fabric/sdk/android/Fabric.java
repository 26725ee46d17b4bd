// Stand-in for Fabric (io.fabric.sdk.android.Fabric): keeps the kits it is started with and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric sInstance;

    private final Object[] mKits;

    private Fabric(Object[] kits) {
        mKits = kits;
    }

    /**
     * Starts Fabric with the built instance; later calls keep the first one.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
        }
        return sInstance;
    }

    /**
     * The started kit of the class, or null.
     */
    public static <T> T getKit(Class<T> kitClass) {
        final Fabric fabric = sInstance;
        if (fabric != null) {
            for (Object kit : fabric.mKits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {
        private Object[] mKits = new Object[0];

        public Builder(Context context) {
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Builder kits(Object... kits) {
            mKits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(mKits);
        }
    }
}
