/*
 * Holds one phone-code entry with four JSON-keyed fields: a title, a code string, an int
 * phone_code and an int priority. It has no logic of its own.
 */
package ru.valvonex.framework.model.value;

public class PhoneCode extends BaseValue {

    private static final String TITLE = "title";
    private static final String CODE = "code";
    private static final String PHONE_CODE = "phone_code";
    private static final String PRIORITY = "priority";

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = CODE)
    public String code;

    @Value(jsonKey = PHONE_CODE)
    public int phone_code;

    @Value(jsonKey = PRIORITY)
    public int priority;
}
