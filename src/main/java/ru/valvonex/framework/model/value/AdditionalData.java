/*
 * A value holder whose @Value annotations tie files, title, duration and watchid to the JSON keys
 * named by the constants and the literal "watchid".
 */
package ru.valvonex.framework.model.value;

public class AdditionalData extends BaseValue {
    @Value(jsonKey = FILES) public MediaFile[] files;
    @Value(jsonKey = TITLE) public String title;
    @Value(jsonKey = DURATION) public int duration;
    @Value(jsonKey = "watchid") public String watchid;

    public static final String FILES = "files";
    public static final String TITLE = "title";
    public static final String DURATION = "duration";
}
