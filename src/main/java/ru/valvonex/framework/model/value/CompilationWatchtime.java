package ru.valvonex.framework.model.value;

/**
 * How far an episode of a compilation was watched.
 */
public class CompilationWatchtime extends BaseValue {
    private static final String ID = "id";
    private static final String TIME = "time";

    @Value(jsonKey = ID)
    public int id;
    @Value(jsonKey = TIME)
    public int time;
}
