package ru.valvonex.framework.social;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the parameters of a query string such as "a=1&b=2".
 */
public class QueryStringParser {

    private final String mQuery;

    public QueryStringParser(String query) {
        mQuery = query;
    }

    /**
     * @return the decoded value of the first parameter with the name, or null when there is none.
     */
    public String getQueryParamValue(String name) {
        if (mQuery == null) {
            return null;
        }
        for (String pair : mQuery.split("&")) {
            final int index = pair.indexOf('=');
            final String key = index >= 0 ? pair.substring(0, index) : pair;
            if (key.equals(name)) {
                final String value = index >= 0 ? pair.substring(index + 1) : "";
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return value;
                }
            }
        }
        return null;
    }
}
