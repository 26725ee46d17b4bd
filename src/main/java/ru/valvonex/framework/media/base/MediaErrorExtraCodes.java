/*
 * Defines the integer extra codes that come with media player errors, pairs each with a text name
 * in an enum, and offers a range test for codec errors. Base codes run from -1000 down to -1011,
 * DRM codes from -2000 down to -2011, and the vendor DRM range from -2500 down to -2999.
 */
package ru.valvonex.framework.media.base;

public class MediaErrorExtraCodes {

    // System codes
    private static final int ERROR_CODEC_MIN = 0x80001000;
    /**
     * Both codec bounds are negative as ints: 0x80001000 is -2147479552 and 0x9000FFFF is
     * -1878982657, so the minimum stays below the maximum in signed comparison.
     */
    private static final int ERROR_CODEC_MAX = 0x9000FFFF;
    public static final int MEDIA_ERROR_SYSTEM = 0x80000000; // -2147483648

    // Base codes
    private static final int MEDIA_ERROR_BASE = -1000;
    /**
     * Base codes count down from -1000: this one is -1000 - 11 = -1011, while ALREADY_CONNECTED is
     * -1000 itself.
     */
    private static final int ERROR_END_OF_STREAM =  MEDIA_ERROR_BASE - 11;
    private static final int ERROR_UNSUPPORTED =    MEDIA_ERROR_BASE - 10;
    private static final int ERROR_BUFFER_TOO_SMALL = MEDIA_ERROR_BASE - 9;
    private static final int ERROR_OUT_OF_RANGE =   MEDIA_ERROR_BASE - 8;
    private static final int ERROR_MALFORMED =      MEDIA_ERROR_BASE - 7;
    private static final int ERROR_CONNECTION_LOST = MEDIA_ERROR_BASE - 5;
    private static final int ERROR_IO =             MEDIA_ERROR_BASE - 4;
    private static final int ERROR_CANNOT_CONNECT = MEDIA_ERROR_BASE - 3;
    private static final int ERROR_UNKNOWN_HOST =   MEDIA_ERROR_BASE - 2;
    private static final int ERROR_NOT_CONNECTED =  MEDIA_ERROR_BASE - 1;
    private static final int ERROR_ALREADY_CONNECTED = MEDIA_ERROR_BASE - 0;

    // DRM Codes
    private static final int DRM_ERROR_BASE =       MEDIA_ERROR_BASE - 1000;
    private static final int ERROR_DRM_UNKNOWN =    DRM_ERROR_BASE - 0;
    private static final int ERROR_DRM_NO_LICENSE = DRM_ERROR_BASE - 1;
    private static final int ERROR_DRM_LICENSE_EXPIRED =  DRM_ERROR_BASE - 2;
    private static final int ERROR_DRM_SESSION_NOT_OPENED = DRM_ERROR_BASE - 3;
    private static final int ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED = DRM_ERROR_BASE - 4;
    private static final int ERROR_DRM_DECRYPT =    DRM_ERROR_BASE - 5;
    private static final int ERROR_DRM_CANNOT_HANDLE =  DRM_ERROR_BASE - 6;
    private static final int ERROR_DRM_TAMPER_DETECTED = DRM_ERROR_BASE - 7;
    private static final int ERROR_DRM_NOT_PROVISIONED = DRM_ERROR_BASE - 8;
    private static final int ERROR_DRM_DEVICE_REVOKED = DRM_ERROR_BASE - 9;
    private static final int ERROR_DRM_RESOURCE_BUSY = DRM_ERROR_BASE - 10;
    private static final int ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION = DRM_ERROR_BASE - 11;
    /**
     * An alias of the highest-numbered DRM code, -2011, not a new value.
     */
    private static final int ERROR_DRM_LAST_USED_ERRORCODE = ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION;
    /**
     * Vendor DRM range bounds: MAX is -2500 and MIN is -2999, so MIN is the numerically lower one.
     */
    private static final int ERROR_DRM_VENDOR_MAX =     MEDIA_ERROR_BASE - 1500;
    private static final int ERROR_DRM_VENDOR_MIN =     MEDIA_ERROR_BASE - 1999;

    /**
     * Each constant carries its numeric code and a text equal to its own name without the MEDIA_
     * prefix.
     */
    public static enum MediaErrorExtras{
        MEDIA_ERROR_END_OF_STREAM(ERROR_END_OF_STREAM, "ERROR_END_OF_STREAM"),
        MEDIA_ERROR_UNSUPPORTED(ERROR_UNSUPPORTED, "ERROR_UNSUPPORTED"),
        MEDIA_ERROR_BUFFER_TOO_SMALL(ERROR_BUFFER_TOO_SMALL, "ERROR_BUFFER_TOO_SMALL"),
        MEDIA_ERROR_OUT_OF_RANGE(ERROR_OUT_OF_RANGE, "ERROR_OUT_OF_RANGE"),
        MEDIA_ERROR_MALFORMED(ERROR_MALFORMED, "ERROR_MALFORMED"),
        MEDIA_ERROR_CONNECTION_LOST(ERROR_CONNECTION_LOST, "ERROR_CONNECTION_LOST"),
        MEDIA_ERROR_IO(ERROR_IO, "ERROR_IO"),
        MEDIA_ERROR_CANNOT_CONNECT(ERROR_CANNOT_CONNECT, "ERROR_CANNOT_CONNECT"),
        MEDIA_ERROR_UNKNOWN_HOST(ERROR_UNKNOWN_HOST, "ERROR_UNKNOWN_HOST"),
        MEDIA_ERROR_NOT_CONNECTED(ERROR_NOT_CONNECTED, "ERROR_NOT_CONNECTED"),
        MEDIA_ERROR_ALREADY_CONNECTED(ERROR_ALREADY_CONNECTED, "ERROR_ALREADY_CONNECTED"),

        /**
         * These three constants name range bounds and an alias.
         * MEDIA_ERROR_DRM_LAST_USED_ERRORCODE and MEDIA_ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION
         * both hold -2011, so a lookup from code to constant cannot tell them apart.
         */
        MEDIA_ERROR_DRM_VENDOR_MIN(ERROR_DRM_VENDOR_MIN, "ERROR_DRM_VENDOR_MIN"),
        MEDIA_ERROR_DRM_VENDOR_MAX(ERROR_DRM_VENDOR_MAX, "ERROR_DRM_VENDOR_MAX"),
        MEDIA_ERROR_DRM_LAST_USED_ERRORCODE(ERROR_DRM_LAST_USED_ERRORCODE, "ERROR_DRM_LAST_USED_ERRORCODE"),
        MEDIA_ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION(ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION, "ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION"),
        MEDIA_ERROR_DRM_RESOURCE_BUSY(ERROR_DRM_RESOURCE_BUSY, "ERROR_DRM_RESOURCE_BUSY"),
        MEDIA_ERROR_DRM_DEVICE_REVOKED(ERROR_DRM_DEVICE_REVOKED, "ERROR_DRM_DEVICE_REVOKED"),
        MEDIA_ERROR_DRM_NOT_PROVISIONED(ERROR_DRM_NOT_PROVISIONED, "ERROR_DRM_NOT_PROVISIONED"),
        MEDIA_ERROR_DRM_TAMPER_DETECTED(ERROR_DRM_TAMPER_DETECTED, "ERROR_DRM_TAMPER_DETECTED"),
        MEDIA_ERROR_DRM_CANNOT_HANDLE(ERROR_DRM_CANNOT_HANDLE, "ERROR_DRM_CANNOT_HANDLE"),
        MEDIA_ERROR_DRM_DECRYPT(ERROR_DRM_DECRYPT, "ERROR_DRM_DECRYPT"),
        MEDIA_ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED(ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED, "ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED"),
        MEDIA_ERROR_DRM_SESSION_NOT_OPENED(ERROR_DRM_SESSION_NOT_OPENED, "ERROR_DRM_SESSION_NOT_OPENED"),
        MEDIA_ERROR_DRM_LICENSE_EXPIRED(ERROR_DRM_LICENSE_EXPIRED, "ERROR_DRM_LICENSE_EXPIRED"),
        MEDIA_ERROR_DRM_NO_LICENSE(ERROR_DRM_NO_LICENSE, "ERROR_DRM_NO_LICENSE"),
        MEDIA_ERROR_DRM_UNKNOWN(ERROR_DRM_UNKNOWN, "ERROR_DRM_UNKNOWN");

        public final int ExtraCode;
        public final String ErrorText;

        MediaErrorExtras(final int extraCode, final String text){
            this.ExtraCode = extraCode;
            this.ErrorText = text;
        }
    }

    /**
     * Checks whether error is Media Codec error
     */
    public static final boolean isMediaCodecErrorExtra(int extra)
    {
        // Inclusive signed range test. Example: MEDIA_ERROR_SYSTEM (0x80000000) lies below
        // ERROR_CODEC_MIN and gives false, and so do the base and DRM codes, which all lie above
        // ERROR_CODEC_MAX.
        return ERROR_CODEC_MIN <= extra && extra <= ERROR_CODEC_MAX;
    }

}
