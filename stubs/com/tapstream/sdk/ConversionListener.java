// Stand-in for Tapstream's com.tapstream.sdk.ConversionListener.
package com.tapstream.sdk;

public interface ConversionListener {
    /**
     * The conversion data as JSON text, or null when there is none.
     */
    void conversionData(String jsonString);
}
