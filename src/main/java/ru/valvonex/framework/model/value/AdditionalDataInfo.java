package ru.valvonex.framework.model.value;

/**
 * Additional material of a content item, such as a trailer.
 */
public class AdditionalDataInfo extends BaseValue {
    private static final String ADDITIONAL_DATA_ID = "additional_data_id";
    private static final String DATA_TYPE = "data_type";

    @Value(jsonKey = ADDITIONAL_DATA_ID)
    public int additional_data_id;
    @Value(jsonKey = DATA_TYPE)
    public String data_type;
}
