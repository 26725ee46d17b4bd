package ru.valvonex.framework.model.value;

/**
 * A catalogue category with its genres.
 */
public class Category extends BaseValue {
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String HRU = "hru";
    private static final String GENRES = "genres";

    @Value(jsonKey = ID)
    public int id;
    @Value(jsonKey = TITLE)
    public String title;
    @Value(jsonKey = HRU)
    public String hru;
    @Value(jsonKey = GENRES)
    public Genre[] genres;
}
