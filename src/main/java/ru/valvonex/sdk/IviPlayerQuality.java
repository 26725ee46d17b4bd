/*
 * Defines the player quality levels, each with a frame size in pixels and a display name read from
 * string resources when the enum class is first initialized. Because the constructor asks the
 * Presenter singleton for the application context, touching any constant before that context
 * exists fails during class initialization.
 */
package ru.valvonex.sdk;

import android.support.annotation.NonNull;

import ru.valvonex.framework.model.Presenter;

public enum IviPlayerQuality {
    LOW(512, 288, R.string.quality_low),
    NORMAL(768, 432, R.string.quality_high),
    HIGH(1024, 576, R.string.quality_super_high),
    HD720(1280, 720, R.string.quality_hd_720),
    HD1080(1920, 1080, R.string.quality_hd_1080),
    UHD4K(3840, 2160, R.string.quality_ultra_hd_4k);

    public final int Width;
    public final int Height;

    @NonNull
    public final String Name;

    IviPlayerQuality(int width, int height, int nameId) {
        this.Width = width;
        this.Height = height;
        // Resolved once per constant and kept in Name, so the text is in the locale that was
        // active when the enum was first loaded.
        this.Name = Presenter.getInst().getApplicationContext().getString(nameId);
    }

    /**
     * Pixel count of a frame, for example 1280 * 720 = 921600 for HD720.
     */
    public int getSize() {
        return Width * Height;
    }

    @Override
    public String toString() {
        return Name;
    }
}
