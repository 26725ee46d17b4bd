package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Reads and writes what the {@link Value} fields do not cover. Jsoner calls these after the
 * annotated fields.
 */
public interface CustomJsonable {
    void read(JsonableReader reader) throws JSONException;

    void write(JsonableWriter writer) throws JSONException;
}
