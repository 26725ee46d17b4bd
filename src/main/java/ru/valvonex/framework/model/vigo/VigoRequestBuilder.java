package ru.valvonex.framework.model.vigo;

import android.text.TextUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.Presenter;

/**
 * A VIGO request: its method and parameters, put after the VIGO address, which the string
 * resource vigo_api_url sets.
 */
public abstract class VigoRequestBuilder {

    private final VigoParamsEncoder mParamsEncoder;
    private final String mMethod;
    protected final Map<String, String> mParams = new LinkedHashMap<>();

    protected VigoRequestBuilder(VigoParamsEncoder paramsEncoder, String method) {
        mParamsEncoder = paramsEncoder;
        mMethod = method;
    }

    protected void putParam(String name, Object value) {
        if (value != null) {
            mParams.put(name, value.toString());
        }
    }

    public String build() throws IOException {
        final String baseUrl = Presenter.getInst().getApplicationContext().getString(R.string.vigo_api_url);
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IOException("The VIGO address is not set");
        }
        return baseUrl + mMethod + "?" + mParamsEncoder.encode(mParams);
    }
}
