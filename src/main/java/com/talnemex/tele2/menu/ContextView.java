/*
 * Wraps a lifecycle-aware listener that receives a non-null Android Context together with a
 * resource id and a code string.
 */
package com.talnemex.tele2.menu;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface ContextView {

    interface ContextActionListener extends PresenterLifecycle {

        void onContextAction(@NonNull Context context, int resId, String code);
    }
}
