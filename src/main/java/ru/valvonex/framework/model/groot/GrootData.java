package ru.valvonex.framework.model.groot;

import org.json.JSONObject;

/**
 * An analytics event.
 */
public interface GrootData {
    JSONObject toJson();
}
