/*
 * Detects HTTP 451 (Unavailable For Legal Reasons) responses and can start an activity through the
 * app's custom legal-restriction intent action.
 */
package com.talnemex.tele2.network;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import retrofit2.Response;

public class LegalRestrictionHelper {

    static boolean isUnavailableForLegalReasons(@NonNull Response<?> response) {
        return !response.isSuccessful()
                && response.code() == 451;
    }

    /**
     * Returns true only after starting the activity, so the caller knows the response has already
     * been handled.
     */
    static boolean handleUnavailableResponse(@NonNull Context context, @NonNull Response<?> response) {
        if (!response.isSuccessful()
                && response.code() == 451) {
            showUnavailableForLegalReasons(context);
            return true;
        }

        return false;
    }

    public static void showUnavailableForLegalReasons(@NonNull Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context; SINGLE_TOP reuses
        // the activity instead of stacking a copy when it is already on top.
        context.startActivity(
                new Intent("com.talnemex.tele2.action.UNAVAILABLE_FOR_LEGAL_REASONS")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
        );
    }

}
