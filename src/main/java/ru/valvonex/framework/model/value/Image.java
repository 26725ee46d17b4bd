package ru.valvonex.framework.model.value;

/**
 * An image on the image server; a size part is appended to the path to get a file.
 */
public class Image extends BaseValue {
    private static final String PATH = "path";

    @Value(jsonKey = PATH)
    public String path;
}
