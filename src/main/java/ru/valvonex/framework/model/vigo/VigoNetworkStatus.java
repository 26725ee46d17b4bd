/*
 * Holds one network-status answer: whether the network is supported, its recommended quality and
 * average bitrate, and a validity time. Besides the @Value fields, the read and write hooks handle
 * a nested load_info object, which carries quality as an enum ordinal plus the bitrate, and this
 * object is only processed when the reader or writer has AllFields false.
 */
package ru.valvonex.framework.model.vigo;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class VigoNetworkStatus extends BaseValue implements CustomJsonable {

    private static final String VALIDITY_TIME = "validity_time";
    private static final String LOAD_INFO = "load_info";
    private static final String QUALITY = "quality";
    private static final String BITRATE = "bitrate";

    private static final String SUPPORTED = "supported";

    /**
     * Время актуальности списка качества видео.
     */
    @Value(jsonKey = VALIDITY_TIME)
    public long validity_time;

    /**
     * Рекомендованное качество для активной сети.
     */
    @Value
    public VigoQuality quality;

    /**
     * Среднее значение битрейта для активной сети.
     */
    @Value
    public int bitrate;

    /**
     * поддерживает ли api Vigo текущую сеть.
     */
    @Value(jsonKey = SUPPORTED)
    public boolean supported;

    /**
     * Defaults describe an unsupported network with no recommendation.
     */
    public VigoNetworkStatus() {
        this.validity_time = 0;
        this.quality = VigoQuality.UNKNOWN;
        this.bitrate = 0;
        this.supported = false;
    }

    /**
     * Used by VigoManager as a fallback when a request fails; validity time and bitrate stay zero.
     */
    public VigoNetworkStatus(boolean supported, final VigoQuality quality) {
        this.validity_time = 0;
        this.quality = quality;
        this.bitrate = 0;
        this.supported = supported;
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        if (!reader.AllFields) {
            // A missing load_info object resets quality and bitrate, so values from an earlier
            // read do not carry over.
            JSONObject jsonLoadInfo = reader.getData().optJSONObject(LOAD_INFO);
            if (jsonLoadInfo != null) {
                // Quality travels as an ordinal: 3 maps to _360, a missing key keeps the current
                // quality, and an out-of-range number becomes UNKNOWN.
                this.quality = VigoQuality.fromIndex(jsonLoadInfo.optInt(QUALITY, this.quality.ordinal()));
                this.bitrate = jsonLoadInfo.optInt(BITRATE, this.bitrate);
            } else {
                this.quality = VigoQuality.UNKNOWN;
                this.bitrate = 0;
            }
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        if (!writer.AllFields) {
            JSONObject jsonLoadInfo = new JSONObject();
            // Writing the ordinal mirrors read, so a written object reads back with the same
            // quality and bitrate.
            jsonLoadInfo.put(QUALITY, this.quality.ordinal());
            jsonLoadInfo.put(BITRATE, this.bitrate);

            writer.getData().put(LOAD_INFO, jsonLoadInfo);
        }
    }
}
