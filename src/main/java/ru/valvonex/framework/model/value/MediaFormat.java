/*
 * Base for media content formats that add a DRM flag and a ContentQuality derived from the format
 * name. Each static isX helper looks a name up through one subclass's fromName and reports whether
 * it matched. isDrm and isUhd work from the instance fields.
 */
package ru.valvonex.framework.model.value;

import junit.framework.Assert;

public abstract class MediaFormat extends ContentFormat
{
    public final boolean IsDrm;
    public final ContentQuality Quality;

    protected MediaFormat(ContentType type, String name, boolean isDrm)
    {
        super(type, name);

        // A null or empty name, or one from which ContentQuality.fromFormatName derives no
        // quality, fails a junit assertion and throws. As a result, every constructed format has a
        // non-null Quality.
        Assert.assertFalse(name == null || name.length() == 0);

        Quality = ContentQuality.fromFormatName(name);
        Assert.assertNotNull(Quality);

        IsDrm = isDrm;
    }

    public static MediaFormat fromName(String name)
    {
        final ContentFormat result = ContentFormat.fromName(name);
        // A name that resolves to a ContentFormat other than a MediaFormat gives null instead of a
        // cast error.
        return (result instanceof MediaFormat) ? (MediaFormat)result : null;
    }

    public boolean isUhd()
    {
        return isUhd(Quality.getFrameSize());
    }

    public static boolean isDrm(String formatName)
    {
        final MediaFormat format = fromName(formatName);
        return format != null && format.IsDrm;
    }

    public static boolean isMp4(String formatName)
    {
        return Mp4.fromName(formatName) != null;
    }

    public static boolean isHls(String formatName)
    {
        return Hls.fromName(formatName) != null;
    }

    public static boolean isHlsAes(String formatName)
    {
        return HlsAes.fromName(formatName) != null;
    }

    public static boolean isHlsVcas(String formatName)
    {
        return HlsVcas.fromName(formatName) != null;
    }

    public static boolean isWidevine(String formatName)
    {
        return Widevine.fromName(formatName) != null;
    }

    public static boolean isWidevineAdaptive(String formatName)
    {
        return WidevineAdaptive.fromName(formatName) != null;
    }

    public static boolean isDashHevc(String formatName) {
        return DashHevc.fromName(formatName) != null;
    }

    public static boolean isDashWidevine(String formatName) {
        return DashWidevine.fromName(formatName) != null;
    }

    public static boolean isDashPlayready(String formatName)
    {
        return DashPlayready.fromName(formatName) != null;
    }

    public static boolean isUhd(int frameSize)
    {
        // Only a frame size strictly above the HD_1080 frame size counts as UHD, so HD_1080 itself
        // is not UHD.
        return frameSize > ContentQuality.HD_1080.getFrameSize();
    }
}
