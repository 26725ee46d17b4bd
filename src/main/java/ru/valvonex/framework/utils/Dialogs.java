/*
 * Factory for support-library AlertDialog builders, so dialog builders come from one method taking
 * a Context.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

public class Dialogs {
    @NonNull
    public static AlertDialog.Builder newDialogBuilder(final Context context) {
        return new AlertDialog.Builder(context);
    }
}
