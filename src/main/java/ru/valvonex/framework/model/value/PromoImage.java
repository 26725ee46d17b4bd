package ru.valvonex.framework.model.value;

public class PromoImage extends BaseValue {
    private static final String CONTENT_FORMAT = "content_format";
    private static final String URL = "url";

    @Value(jsonKey = CONTENT_FORMAT)
    public String contentFormat;
    @Value(jsonKey = URL)
    public String url;
}
