/*
 * Turns a MAPI error container, a JSON-RPC error object or a player error into an IviPlayerError
 * of the matching type. A null source still produces an error of that type.
 */
package ru.valvonex.sdk;

import org.json.JSONObject;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.api.BaseRequester;

class IviPlayerErrorProvider {

    /**
     * The container's code must be a BaseRequester.MapiError, or the cast throws
     * ClassCastException.
     */
    static IviPlayerError from(RequestRetrier.MapiErrorContainer mapiErrorContainer) {
        return mapiErrorContainer == null
                ? new IviPlayerError(IviPlayerError.ErrorType.MAPI)
                : new IviPlayerError(IviPlayerError.ErrorType.MAPI,
                ((BaseRequester.MapiError) mapiErrorContainer.getErrorCode()).ErrorCode,
                mapiErrorContainer.getMessage());
    }

    /**
     * A null object gives code 0 and the caller's message; otherwise optInt and optString use
     * their defaults for absent keys.
     */
    static IviPlayerError from(JSONObject jsonRpcErrorObject, String defaultErrorMessage) {
        return jsonRpcErrorObject == null
                ? new IviPlayerError(IviPlayerError.ErrorType.JSON_RPC, 0, defaultErrorMessage)
                : new IviPlayerError(IviPlayerError.ErrorType.JSON_RPC, jsonRpcErrorObject.optInt("code"), jsonRpcErrorObject.optString("message"));
    }

    static IviPlayerError from(PlayerError playerError) {
        return playerError == null
                ? new IviPlayerError(IviPlayerError.ErrorType.PLAYER)
                : new IviPlayerError(IviPlayerError.ErrorType.PLAYER, playerError.Id, playerError.toString());
    }
}
