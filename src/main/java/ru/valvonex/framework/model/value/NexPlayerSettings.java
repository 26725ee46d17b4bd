/*
 * Holds player properties, a renderer mode and per-component log levels. Both read overloads, for
 * JSON and for serialized input, take nothing from the reader; they run filterLogLevels on the
 * current field values. Both write overloads do nothing.
 */
package ru.valvonex.framework.model.value;

import java.io.Serializable;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.NexPlayerUtils;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

public class NexPlayerSettings extends BaseValue implements Serializable, CustomJsonable, CustomSerializable
{
    private static final String PROPERTIES = "properties";
    private static final String RENDERER = "renderer";
    private static final String AL_FACTORY_LOG = "alFactoryLog";
    private static final String PLAYER_LOG = "playerLog";
    private static final String CODEC_LOG = "codecLog";
    private static final String RENDERER_LOG = "rendererLog";
    private static final String PROTOCOL_LOG = "protocolLog";
    private static final String VM_LOG = "vmLog";

    @Value(jsonKey = PROPERTIES)
    public NexPlayerProperty[] properties;

    @Value(jsonKey = RENDERER)
    public NexPlayerRendererMode renderer = NexPlayerRendererMode.values()[0].getDefault();

    @Value(jsonKey = AL_FACTORY_LOG)
    public int alFactoryLogLevel = 0;

    @Value(jsonKey = PLAYER_LOG)
    public int playerLogLevel = 0;

    /**
     * The codec and renderer levels start at -1, while the other three levels start at 0.
     */
    @Value(jsonKey = CODEC_LOG)
    public int codecLogLevel = -1;

    @Value(jsonKey = RENDERER_LOG)
    public int rendererLogLevel = -1;

    @Value(jsonKey = PROTOCOL_LOG)
    public int protocolLogLevel = 0;

    @Value(jsonKey = VM_LOG)
    public boolean vmLogEnabled = false;

    /**
     * Passes each of the five int levels through NexPlayerUtils.filterLogLevel and stores the
     * result back. The renderer mode and vmLogEnabled are left as they are.
     */
    private void filterLogLevels() {
        this.alFactoryLogLevel = NexPlayerUtils.filterLogLevel(this.alFactoryLogLevel);
        this.playerLogLevel = NexPlayerUtils.filterLogLevel(this.playerLogLevel);
        this.codecLogLevel = NexPlayerUtils.filterLogLevel(this.codecLogLevel);
        this.rendererLogLevel = NexPlayerUtils.filterLogLevel(this.rendererLogLevel);
        this.protocolLogLevel = NexPlayerUtils.filterLogLevel(this.protocolLogLevel);
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        filterLogLevels();
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {}

    @Override
    public void read(SerializableReader reader) {
        filterLogLevels();
    }

    @Override
    public void write(SerializableWriter writer) {}
}
