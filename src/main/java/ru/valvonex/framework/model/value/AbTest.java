package ru.valvonex.framework.model.value;

/**
 * An A/B test the user is in.
 */
public class AbTest extends BaseValue {
    private static final String TEST_CODE = "test_code";
    private static final String GROUP_CODE = "group_code";
    private static final String VALUE = "value";

    @Value(jsonKey = TEST_CODE)
    public String test_code;
    @Value(jsonKey = GROUP_CODE)
    public String group_code;
    @Value(jsonKey = VALUE)
    public String value;
}
