package ru.valvonex.framework.model.value;

/**
 * Compilation part of a content item: its episode numbers and thumbnails.
 */
public class CompilationInfo extends BaseValue {
    private static final String EPISODES = "episodes";
    private static final String THUMBNAILS = "thumbnails";

    @Value(jsonKey = EPISODES)
    public int[] episodes;
    @Value(jsonKey = THUMBNAILS)
    public Image[] thumbnails;
}
