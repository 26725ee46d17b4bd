/*
 * Subclass of the platform ProgressDialog that defaults to the AppThemeDialogLight style and
 * offers show factories taking the theme as the first argument. Each shorter show overload fills
 * in defaults and ends in the seven-argument one, which builds, configures and displays the
 * dialog.
 */
package ru.valvonex.framework.view;

import android.content.Context;
import android.content.DialogInterface;

import ru.valvonex.framework.R;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Создание диалога с темой Dialog'а по умолчанию
     */
    public ProgressDialog(Context context) {
        super(context, R.style.AppThemeDialogLight);
    }

    public static ProgressDialog show(int themeResId, Context context, CharSequence title, CharSequence message) {
        // The defaults are determinate (indeterminate false), not cancelable, and no cancel
        // listener.
        return show(themeResId, context, title, message, false);
    }

    public static ProgressDialog show(int themeResId, Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate) {
        return show(themeResId, context, title, message, indeterminate, false, null);
    }

    public static ProgressDialog show(int themeResId, Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate,
                                      boolean cancelable) {
        return show(themeResId, context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Returns a dialog that is already showing, so the caller must keep it to dismiss it later.
     * With cancelable false the back key does not close it, so cancelListener is not fired that
     * way.
     */
    public static ProgressDialog show(int themeResId, Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context, themeResId);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
