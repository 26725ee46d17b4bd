/*
 * Asks the server who this client is via a RequestRetrier, either asynchronously with validate or
 * blocking with validateSync. A region-unavailable error code stops retrying at once and yields a
 * null result, so the caller reads the reason from the error container.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.value.WhoAmI;

public class IpValidator {

    public static class InvalidIpException extends Exception {
        public InvalidIpException() {}
    }

    private static RequestRetrier<WhoAmI> buildRequestRetrier(final int baseAppVersion) {
        return new RequestRetrier<WhoAmI>() {
            @Nullable
            @Override
            protected WhoAmI doTrying(@NonNull final MapiErrorContainer errorContainer) throws Exception {
                // checkWhoAmI records any server error in errorContainer. The region check stops
                // further attempts because retrying cannot change that answer.
                final WhoAmI whoAmI = BaseRequester.checkWhoAmI(baseAppVersion, errorContainer);
                if (errorContainer.getErrorCode() == BaseRequester.MapiError.APP_UNAVAILABLE_FOR_THIS_REGION) {
                    stopTrying();
                    return null;
                } else {
                    return whoAmI;
                }
            }
        };
    }

    public static void validate(final int appVersion, final Retrier.OnPostExecuteListener<WhoAmI, RequestRetrier.MapiErrorContainer> onPostExecuteListener) {
        final RequestRetrier<WhoAmI> retrier = buildRequestRetrier(appVersion);
        retrier.startAsync(onPostExecuteListener);
    }

    /**
     * start() runs the retries on the calling thread, so this must not be called from the main
     * thread. A non-null WhoAmI gives (whoAmI, null); otherwise the pair is (null, the retrier's
     * error container).
     */
    @WorkerThread
    public static Pair<WhoAmI, RequestRetrier.MapiErrorContainer> validateSync(final int appVersion) {
        final RequestRetrier<WhoAmI> retrier = buildRequestRetrier(appVersion);
        final WhoAmI whoAmI = retrier.start();
        return whoAmI != null
                ? new Pair<WhoAmI, RequestRetrier.MapiErrorContainer>(whoAmI, null)
                : new Pair<WhoAmI, RequestRetrier.MapiErrorContainer>(null, retrier.getErrorContainer());
    }
}
