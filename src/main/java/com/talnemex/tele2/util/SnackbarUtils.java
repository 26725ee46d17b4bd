package com.talnemex.tele2.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talnemex.tele2.R;

import java.util.Locale;

/**
 * Provide some very useful helper method for snackbars.
 */

public class SnackbarUtils {

    /**
     * Show snackbar with given message
     *
     * @param root - root view for create snack bar
     * @param text - snackbar text
     */
    public static void showMessage(@NonNull View root, @NonNull CharSequence text) {
        makeSnackbar(root, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showReEntryMessage(@NonNull View root) {
        Snackbar snackbar = makeSnackbar(root, root.getContext().getString(R.string.auth_re_entry_message), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static void showGeneralError(@NonNull View root) {
        Snackbar snackbar = makeSnackbar(root, root.getContext().getString(R.string.general_error_curtain),Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static void showUnauthorized(@NonNull View root) {
        Snackbar snackbar = makeSnackbar(root, root.getContext().getString(R.string.auth_incorrect_sms_code_message), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static void showTooManySmsCodeError(@NonNull View root) {
        Snackbar snackbar = makeSnackbar(root, root.getContext().getString(R.string.auth_too_many_sms_code_message), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * A String argument resolves to this overload rather than the CharSequence one; both show the
     * same short snackbar.
     */
    public static void showMessage(@NonNull View root, String text) {
        Snackbar snackbar = makeSnackbar(root, text, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static void showServiceSuspended(@NonNull View root, String serviceName) {
        // The localized format receives the service name as its only argument.
        Snackbar snackbar = makeSnackbar(root, String.format(Locale.getDefault(), root.getContext().getString(R.string.service_suspend_info_format), serviceName),
                Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private static Snackbar makeSnackbar(@NonNull View root, @NonNull CharSequence message, int duration) {
        Snackbar snackbar = Snackbar.make(root, message, duration);
        View view = snackbar.getView();
        // The styling depends on the support library's own snackbar_text view inside the snackbar
        // layout.
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(root.getContext(), R.color.colorWhite));
        // setTextAlignment exists from API 17 on, hence the strict greater-than JELLY_BEAN check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        // Long messages wrap onto several lines instead of being cut to one.
        textView.setSingleLine(false);
        // Gravity also centers the text on API 16, where the alignment call is skipped.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return snackbar;
    }
}
