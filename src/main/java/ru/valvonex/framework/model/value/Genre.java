package ru.valvonex.framework.model.value;

public class Genre extends BaseValue {
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String HRU = "hru";
    private static final String PRIORITY = "priority";
    private static final String CATALOGUE_COUNT = "catalogue_count";

    @Value(jsonKey = ID)
    public int id;
    @Value(jsonKey = TITLE)
    public String title;
    @Value(jsonKey = HRU)
    public String hru;
    @Value(jsonKey = PRIORITY)
    public int priority;
    @Value(jsonKey = CATALOGUE_COUNT)
    public int catalogue_count;
}
