/*
 * Holds one suggestion's kind, which defaults to 1, and its title; toString returns the title, so
 * it gives null until a title is set.
 */
package ru.valvonex.framework.model.value;

public class AutoCompleteItem extends BaseValue {
    @Value(jsonKey = KIND)
    public int kind = 1;

    @Value(jsonKey = TITLE)
    public String title = null;

    public static final String ID = "id";
    public static final String KIND = "kind";
    public static final String TITLE = "title";

    public static final int KIND_PERSON = 3;

    @Override
    public String toString() {
        return title;
    }
}
