/*
 * Turns an "error" field of a JSON response into checked exceptions: text containing "session
 * error" raises VcasBindSessionErrorException, other error text raises VcasBindErrorException, and
 * a null object or one without "error" returns normally.
 */
package ru.valvonex.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VcasErrorHelper {
    public static class VcasBindErrorException extends Exception {
        private static final long serialVersionUID = -1623417489976078850L;
    }

    public static class VcasBindSessionErrorException extends Exception {
        private static final long serialVersionUID = -1308229194625382448L;
    }

    public static void checkSessionFailed(final JSONObject jsonObject) throws VcasBindSessionErrorException, VcasBindErrorException {
        if (jsonObject != null) {
            try {
                final String error = jsonObject.has("error") ? jsonObject.getString("error") : null;
                if (error != null && error.contains("session error")) {
                    throw new VcasBindSessionErrorException();
                } else if (error != null) {
                    throw new VcasBindErrorException();
                }
            } catch (final JSONException e) {
                // A JSONException from reading the field goes to L.e and is not rethrown, so the
                // method returns normally.
                L.e(e);
            }
        }
    }
}
