package ru.valvonex.framework.model.value;

/**
 * Информация о текущем пользователе.
 *
 */
public class Properties extends BaseValue {

    /**
     * Both flags stay false when the response lacks these keys, meaning a non-personalized,
     * non-buyer client.
     */
    private static final String PERSONALIZABLE = "is_personalizable";
    private static final String IS_BUYER = "is_buyer";

    /** Является ли клиент пользователем, чья выдача должна быть персонализирована. */
    @Value (jsonKey = PERSONALIZABLE)
    public boolean is_personalizable = false;

    /** Является ли клиент покупателем. */
    @Value (jsonKey = IS_BUYER)
    public boolean is_buyer = false;
}
