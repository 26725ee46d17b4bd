/*
 * Maps video quality levels to frame dimensions and to the name suffixes that identify them in
 * format names; fromFormatName scans the levels in declaration order and returns the first whose
 * suffix ends the given name.
 */
package ru.valvonex.framework.model.value;

/**
 * Declaration order matters: ULTRA_HD_4K_DD comes before ULTRA_HD_4K, so "DASH-HEVC-DD-UHD"
 * resolves to the DD level even though it also ends with "UHD".
 */
public enum ContentQuality {
    ULTRA_HD_4K_DD(3840, 2160, QualitySuffix.ULTRA_HD_4K_DD),
    ULTRA_HD_4K(3840, 2160, QualitySuffix.ULTRA_HD_4K),
    HD_1080(1920, 1080, QualitySuffix.HD_1080),
    HD_720(1280, 720, QualitySuffix.HD_720, QualitySuffix.HD),
    SUPER_HIGH(1024, 576, QualitySuffix.SUPER_HIGH, QualitySuffix.SD),
    HIGH(768, 432, QualitySuffix.HIGH),
    LOW(512, 288, QualitySuffix.LOW);

    public static final class QualitySuffix {
        public static final String HD_1080 = "HD1080";
        public static final String HD_720 = "HD720";
        public static final String HD = "HD";

        /**
         * DD-UHD is ULTRA_HD_4K_DD content quality
         */
        public static final String ULTRA_HD_4K_DD = "DD-UHD";

        public static final String ULTRA_HD_4K = "UHD";

        public static final String SUPER_HIGH = "SHQ";
        public static final String HIGH = "hi";
        public static final String LOW = "lo";
        public static final String SD = "SD";
    }

    ContentQuality(int width, int height, String... formatsSuffixes) {
        this.Width = width;
        this.Height = height;
        // A null varargs array becomes empty, so that level never matches by suffix.
        this.Suffixes = formatsSuffixes != null ? formatsSuffixes : new String[0];
    }

    public final int Width;
    public final int Height;
    private final String[] Suffixes;

    public int getFrameSize() {
        // For example HD_1080 gives 1920 * 1080 = 2073600.
        return Width * Height;
    }

    /**
     * Returns null for null, empty or unmatched names; a name ending in plain "HD" reaches HD_720
     * through its extra suffix.
     */
    public static ContentQuality fromFormatName(final String name) {
        if (name == null || name.length() == 0) {
            return null;
        }

        for (final ContentQuality q : values()) {
            for (final String s : q.Suffixes) {
                if (name.endsWith(s)) {
                    return q;
                }
            }
        }

        return null;
    }
}
