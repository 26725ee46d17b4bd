/*
 * Builds a URL-encoded query string. The param setters given to the constructor each call putParam
 * on this builder, and the collected pairs are joined with '&'. The string is built lazily on the
 * first build or buildPost and cached in mQuery, and putParam clears that cache. A LinkedHashSet
 * keeps insertion order and stores an identical name=value pair only once.
 */
package ru.valvonex.framework.model.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedHashSet;

import ru.valvonex.framework.utils.L;

public class RequestBuilder {

    public final static String CHARSET_UTF_8 = "UTF-8";

    private final BaseRequester.RequestParamSetter[] mParamSetters;
    private final Collection<String> mParams = new LinkedHashSet<String>();
    private volatile String mQuery = null;

    public RequestBuilder(final BaseRequester.RequestParamSetter... paramSetters) {
        mParamSetters = paramSetters;
    }

    /**
     * Returns the cached query with a leading '?' for URLs; buildPost returns it without the '?'
     * for request bodies.
     */
    public String build() {
        return '?' + buildPost();
    }

    public String buildPost() {
        if (mQuery == null) {
            mQuery = buildQuery();
        }
        return mQuery;
    }

    /**
     * The setters run again on every rebuild. Identical pairs collapse in the set, but a setter
     * that produces a different value adds a second pair with the same name.
     */
    private String buildQuery() {
        for (final BaseRequester.RequestParamSetter paramSetter : mParamSetters) {
            paramSetter.setParam(this);
        }

        final StringBuilder params = new StringBuilder();
        for (final String param : mParams) {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(param);
        }
        return params.toString();
    }

    @Override
    public String toString() {
        return build();
    }

    public int size() {
        return mParams.size();
    }

    @SuppressWarnings("UnusedReturnValue")
    public RequestBuilder putParam(final String name, final Object value) {
        // A name is accepted only if URL-encoding leaves it unchanged: "page" passes, while "a b"
        // encodes to "a+b" and is rejected with a log entry. Values go through String.valueOf, so
        // null becomes "null".
        if (!TextUtils.isEmpty(name)) {
            try {
                String encodedName = URLEncoder.encode(name, CHARSET_UTF_8);
                if (name.equals(encodedName)) {
                    mQuery = null;
                    mParams.add(name + '=' + URLEncoder.encode(String.valueOf(value), CHARSET_UTF_8));
                } else {
                    L.e("Query param name \"", name, "\" is not equals url-encoded name \"", encodedName, "\"");
                }
            } catch (final UnsupportedEncodingException e) {
                L.ee(e);
            }
        }
        return this;
    }
}
