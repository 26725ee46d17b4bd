package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

/**
 * Reads and writes what the {@link Value} fields do not cover. Serializer calls these after the
 * annotated fields.
 */
public interface CustomSerializable {
    void read(SerializableReader reader);

    void write(SerializableWriter writer);
}
