package ru.valvonex.framework.model.vigo;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

/**
 * The body of a failed VIGO request.
 */
public class VigoError extends BaseValue {
    private static final String ERROR = "error";
    private static final String DESCRIPTION = "description";

    @Value(jsonKey = ERROR)
    public String error;
    @Value(jsonKey = DESCRIPTION)
    public String description;
}
