/*
 * Value object holding a single title read from the title key.
 */
package ru.valvonex.framework.model.value;

public class AwardEntry extends BaseValue {
    @Value(jsonKey = TITLE)
    public String title = null;

    private static final String TITLE = "title";
}
