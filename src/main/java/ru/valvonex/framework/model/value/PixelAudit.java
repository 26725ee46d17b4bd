package ru.valvonex.framework.model.value;

/**
 * A pixel to call at a playback event.
 */
public class PixelAudit extends BaseValue {
    private static final String TITLE = "title";
    private static final String LINK = "link";

    @Value(jsonKey = TITLE)
    public String title;
    @Value(jsonKey = LINK)
    public String link;
}
