package ru.valvonex.framework.model.value;

public class Portrait extends BaseValue {
    private static final String PATH = "path";

    @Value(jsonKey = PATH)
    public String path;
}
