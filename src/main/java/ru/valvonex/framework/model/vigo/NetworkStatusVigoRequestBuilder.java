package ru.valvonex.framework.model.vigo;

import android.text.TextUtils;

/**
 * Asks whether VIGO supports the current network and which of the qualities it recommends.
 */
public class NetworkStatusVigoRequestBuilder extends VigoRequestBuilder {
    private static final String METHOD = "network_status";
    private static final String QUALITIES = "qualities";

    public NetworkStatusVigoRequestBuilder(VigoParamsEncoder paramsEncoder, VigoQuality... availableQualities) {
        super(paramsEncoder, METHOD);
        if (availableQualities != null && availableQualities.length > 0) {
            putParam(QUALITIES, TextUtils.join(",", availableQualities));
        }
    }
}
