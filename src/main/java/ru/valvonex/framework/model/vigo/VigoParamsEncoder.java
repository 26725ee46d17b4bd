package ru.valvonex.framework.model.vigo;

import java.util.Map;

/**
 * Turns the parameters of a VIGO request into the query string of its URL.
 */
public interface VigoParamsEncoder {
    String encode(Map<String, String> params);
}
