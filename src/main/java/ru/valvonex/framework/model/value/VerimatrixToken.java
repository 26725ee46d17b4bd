package ru.valvonex.framework.model.value;

public class VerimatrixToken extends BaseValue {
    private static final String TOKEN = "token";

    @Value(jsonKey = TOKEN)
    public String token;
}
