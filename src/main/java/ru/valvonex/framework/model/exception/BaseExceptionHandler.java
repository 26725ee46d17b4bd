/*
 * Turns an exception parameter bundle into one readable text for handlers: the message first, then
 * any detail message, content id and video flag, each on its own line.
 */
package ru.valvonex.framework.model.exception;

import android.os.Bundle;

public abstract class BaseExceptionHandler implements ExceptionHandler {

    /**
     * Returns null for a null bundle, and optional keys that are absent are skipped. Example: the
     * bundle ExceptionManager builds for message "timeout", content id 42 and a video gives
     * "Player default message\ntimeout\nContentId: 42\nIsVideo: true".
     */
    protected String prepareDetails(Bundle bundle) {
        String result = null;
        if (bundle != null) {
            final StringBuilder sb = new StringBuilder(bundle.getString(ExceptionManager.MESSAGE));
            if (bundle.containsKey(ExceptionManager.DETAIL_MESSAGE)) {
                sb.append("\n").append(bundle.get(ExceptionManager.DETAIL_MESSAGE));
            }
            if (bundle.containsKey(ExceptionManager.CONTENT_ID)) {
                sb.append("\n").append("ContentId: ").append(bundle.getInt(ExceptionManager.CONTENT_ID));
            }
            if (bundle.containsKey(ExceptionManager.IS_VIDEO)) {
                sb.append("\n").append("IsVideo: ").append(bundle.getBoolean(ExceptionManager.IS_VIDEO));
            }
            result = sb.toString();
        }
        return result;
    }

}
