/*
 * Specializes Retrier for API calls whose errors are BaseRequester.MapiError values, using
 * MapiErrorContainer as the error holder that doTrying implementations fill. Exceptions thrown by
 * doTrying are mapped by getErrorDetails. A null result there makes the Retrier loop record an
 * unknown error with the exception message and keep trying.
 */
package ru.valvonex.framework.model;

import java.net.SocketTimeoutException;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.RetrierErrorDetails;

/**
 * Класс, позволяющий обрабатывать запросы к MAPI в несколько попыток
 * с обработкой ошибок и результата
 * !Код выполняется во вторичном потоке, нельзя обновлять UI!
 */
public abstract class RequestRetrier<RequestResult>
        extends Retrier<RequestResult, BaseRequester.MapiError, RequestRetrier.MapiErrorContainer> {


    public RequestRetrier() {
    }

    public RequestRetrier(int maxAttempts) {
        super(maxAttempts);
    }

    public RequestRetrier(int maxAttempts, long firstAttemptDelay, long nextAttemptsDelay) {
        super(maxAttempts, firstAttemptDelay, nextAttemptsDelay);
    }

    @Override
    protected MapiErrorContainer createErrorContainer() {
        return new MapiErrorContainer();
    }

    /**
     * Данный метод вызывается при каждом выбросе исключения
     * Он должен определять, какой ошибке это соответсвует
     */
    @Override
    protected RetrierErrorDetails getErrorDetails(Exception e) {
        RetrierErrorDetails errDetails = null;

        // A timeout becomes the known SERVER_RESPONSE_ERROR; unlike the not-allowed case below,
        // its last constructor flag is false.
        if (e instanceof SocketTimeoutException) {
            errDetails = new RetrierErrorDetails(true, BaseRequester.MapiError.SERVER_RESPONSE_ERROR, false);
        } else if (e instanceof JSONRPCException) {
            try {
                // The JSON-RPC exception message is parsed as a JSON object; if it is not JSON or
                // lacks an int code, the JSONException is swallowed and null is returned.
                JSONObject error = new JSONObject(e.getMessage());
                int errorValue = error.getInt("code");
                // Only the not-allowed code is recognised; any other code also yields null.
                if (errorValue == BaseRequester.MapiError.NOT_ALLOWED_ERROR.ErrorCode) {
                    errDetails = new RetrierErrorDetails(true, BaseRequester.MapiError.NOT_ALLOWED_ERROR, true);
                }
            } catch(JSONException ignore){/*Do nothing*/}
        }

        return errDetails;
    }

    /**
     * Also implements BaseRequester.ErrorListener so it can be handed to requester calls, which
     * then set both code and message through onError; hasError is false for NO_ERROR or null.
     */
    public static class MapiErrorContainer extends BaseErrorContainer<BaseRequester.MapiError> implements BaseRequester.ErrorListener {

        public MapiErrorContainer() {
            super();
        }

        public MapiErrorContainer(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public BaseRequester.MapiError noErrorCode() {
            return BaseRequester.MapiError.NO_ERROR;
        }

        @Override
        public BaseRequester.MapiError unknownErrorCode() {
            return BaseRequester.MapiError.ERROR_UNKNOWN;
        }

        @Override
        public void onError(BaseRequester.MapiError error, String errorMessage) {
            mError = error;
            mMessage = errorMessage;
        }
    }
}
