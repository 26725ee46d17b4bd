package ru.valvonex.framework.model.vigo;

import android.net.Uri;

import java.util.Map;

/**
 * Sends the parameters as they are, URL-encoded.
 */
public class UrlEncodeVigoParamsEncoder implements VigoParamsEncoder {
    @Override
    public String encode(Map<String, String> params) {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        return sb.toString();
    }
}
