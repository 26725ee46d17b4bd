/*
 * Presenter whose context actions forward the action type and id to ServiceLauncher.setRating,
 * with no state or subscriptions of its own.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.menu.ContextView;
import com.talnemex.tele2.util.ServiceLauncher;

public class MessagePresenter2 extends BasePresenter implements ContextView.ContextActionListener {
    @Override
    public void onContextAction(@NonNull Context context, int type, String id) {
        ServiceLauncher.setRating(context, type, id);
    }
}
