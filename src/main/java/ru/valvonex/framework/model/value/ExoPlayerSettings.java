package ru.valvonex.framework.model.value;

import java.io.Serializable;

/**
 * ExoPlayer settings of a device, from the application settings.
 */
public class ExoPlayerSettings extends BaseValue implements Serializable {
    private static final String ENABLED = "enabled";

    @Value(jsonKey = ENABLED)
    public boolean enabled;
}
