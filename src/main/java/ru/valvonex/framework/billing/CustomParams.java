/*
 * Holds free-form string key/value parameters. Each of the two read methods clears the map and
 * then copies every key the reader yields, with its string value. Each write method emits every
 * entry as a string. getSign reads the sign entry.
 */
package ru.valvonex.framework.billing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.CustomSerializable;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

/**
 * Класс, хранящий дополнительные параметры продукта. Читается и пишется как в json, так и в сериализованном виде.
 */
public class CustomParams extends BaseValue implements CustomJsonable, CustomSerializable {
    public final Map<String, String> Params = new HashMap<>();
    private static final String PARAM_KEY_SIGN = "sign";
    public static final CustomParams EMPTY = new CustomParams();

    @Override
    public void read(final JsonableReader reader) throws JSONException {
        // Clearing first means reading into an existing instance replaces its parameters instead
        // of merging them.
        Params.clear();
        for (final String key : reader) {
            final String value = reader.readString(key);
            Params.put(key, value);
        }
    }

    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        // The output order follows the HashMap's iteration, not the order the keys were read in.
        for (final Map.Entry<String, String> param : Params.entrySet()) {
            writer.writeString(param.getKey(), param.getValue());
        }
    }

    @Override
    public void read(final SerializableReader reader) {
        Params.clear();
        for (final String key : reader) {
            final String value = reader.readString(key);
            Params.put(key, value);
        }
    }

    @Override
    public void write(final SerializableWriter writer) {
        for (final Map.Entry<String, String> param : Params.entrySet()) {
            writer.writeString(param.getKey(), param.getValue());
        }
    }

    /**
     * Returns null when no sign parameter is present.
     */
    public String getSign() {
        return Params.get(PARAM_KEY_SIGN);
    }
}
