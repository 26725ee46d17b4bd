/*
 * Shared Guava predicate used when searching a list of api urls for the logging endpoint.
 */
package com.talnemex.tele2;

import com.google.common.base.Predicate;
import com.talnemex.tele2.models.bradbury.ApiUrl;

// Matches the api url named "logs"
final class LogsUrlPredicate implements Predicate {

    private static final LogsUrlPredicate INSTANCE = new LogsUrlPredicate();

    private LogsUrlPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean apply(Object o) {
        ApiUrl apiUrl = (ApiUrl) o;
        // Null elements and null names yield false instead of throwing.
        return apiUrl != null && "logs".equals(apiUrl.name());
    }

}
