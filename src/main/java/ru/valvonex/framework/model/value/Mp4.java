/*
 * Registers each non-DRM MP4 format in static collections as it is built, so a name can be mapped
 * back to its instance.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Mp4 extends MediaFormat
{
    private Mp4(String name)
    {
        super(ContentType.MP4, name, false);

        mFormats.add(this);
        mFormatsByName.put(this.Name, this);
    }

    public static Mp4 fromName(String name)
    {
        return mFormatsByName.get(name);
    }

    /**
     * These collections must be declared above the constants. Static fields initialize in order,
     * and the constructor adds into them.
     */
    private static final Set<Mp4> mFormats = new HashSet<>();
    private static final Map<String, Mp4> mFormatsByName = new HashMap<>();


    /**
     * A read-only view of mFormats that is created before the constants yet shows all five once
     * class initialization ends.
     */
    public static final Collection<Mp4> Values = Collections.unmodifiableSet(mFormats);

    public static final Mp4 HD_1080 = new Mp4("HD1080");
    public static final Mp4 HD_720 = new Mp4("HD720");
    public static final Mp4 SUPER_HIGH = new Mp4("SHQ");
    public static final Mp4 HIGH = new Mp4("hi");
    public static final Mp4 LOW = new Mp4("lo");
}
