/*
 * Holds a listener that shows user info and a number, either of which may be null, and an empty
 * lifecycle-aware click listener.
 */
package com.talnemex.tele2.menu;

import android.support.annotation.Nullable;

import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface UserInfoView {

    interface UserInfoListener {

        void showUserInfo(@Nullable UserInfo info, @Nullable String number);
    }

    interface UserInfoClickListener extends PresenterLifecycle {
    }
}
