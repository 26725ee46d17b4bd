/*
 * Keeps a global registry of content formats, each named by its ContentType prefix plus an
 * optional quality suffix. Each constructor call adds the new format to a set, to a name map and
 * to its type's ContentFormats collection, so creating a subclass constant is what makes it
 * findable. initContentFormats forces the subclasses to load and run their static constants;
 * fromName and Values only see formats whose classes were loaded that way.
 */
package ru.valvonex.framework.model.value;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import ru.valvonex.framework.media.base.ContentFormatBased;

public abstract class ContentFormat implements Serializable, ContentFormatBased {
    /**
     * Each type carries the name prefix and collects the formats built for it; UNKNOWN has no
     * prefix.
     */
    public static enum ContentType {
        MP4("MP4-"),
        HLS_NODRM("HLS-NODRM-"),
        HLS_AES("HLS-AES-"),
        HLS_VCAS("HLS-VCAS-"),
        WIDEVINE("WIDEVINE-"),
        DASH_HEVC("DASH-HEVC-"),
        DASH_WIDEVINE("DASH-MDRM-"),
        DASH_PLAYREADY("DASH-PR-"),
        SRT("SRT"),
        WEBVTT("WEBVTT"),
        UNKNOWN();

        ContentType(String prefix) {
            this.Prefix = prefix;
        }

        ContentType() {
            this(null);
        }

        static {initContentFormats();}

        protected final String Prefix;
        public final Collection<ContentFormat> ContentFormats = new HashSet<ContentFormat>();
    }

    protected ContentFormat(ContentType type, String suffix) {
        Assert.assertNotNull(type);
        // For example HLS_AES with suffix "HD720" gives "HLS-AES-HD720"; a null suffix adds
        // nothing.
        this.Name = type.Prefix + (suffix == null ? "" : suffix);
        mFormats.add(this);
        // A later format with an equal Name replaces the earlier one in this map.
        mFormatsByName.put(Name, this);
        type.ContentFormats.add(this);
    }

    @Override
    public String toString() {
        return this.Name;
    }

    @Override
    public String getContentFormatName() {
        return this.Name;
    }

    @Override
    public ContentFormat getContentFormat() {
        return this;
    }

    public final String Name;

    private static final Set<ContentFormat> mFormats = new HashSet<ContentFormat>();
    private static final Map<String, ContentFormat> mFormatsByName = new HashMap<String, ContentFormat>();

    /**
     * Read-only view of the live set, so it also shows formats registered after this field was
     * set.
     */
    public static final Collection<ContentFormat> Values = Collections.unmodifiableSet(mFormats);

    static {
        // Must stay below the registry fields: the subclass constants it triggers call the
        // constructor, which writes into them.
        initContentFormats();
    }

    /**
     * Returns null for a name that no loaded format has.
     */
    public static ContentFormat fromName(final String name) {
        return mFormatsByName.get(name);
    }

    /** Loads all format classes so that their instances get registered. */
    private static void initContentFormats() {
        // A class literal alone does not initialize a class; Class.forName does, which runs the
        // static constants. The returned names are discarded.
        try {
            Class.forName(Mp4.class.getName()).getName();
            Class.forName(Hls.class.getName()).getName();
            Class.forName(HlsAes.class.getName()).getName();
            Class.forName(HlsVcas.class.getName()).getName();
            Class.forName(Widevine.class.getName()).getName();
            Class.forName(WidevineAdaptive.class.getName()).getName();
            Class.forName(DashHevc.class.getName()).getName();
            Class.forName(DashWidevine.class.getName()).getName();
            Class.forName(DashPlayready.class.getName()).getName();
            Class.forName(Subtitles.class.getName()).getName();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
