/*
 * Runnable that sends the device's ANDROID_ID with the app version through
 * BaseRequester.saveUserInfo, but only when UserController has a current user.
 */
package ru.valvonex.framework.model;

import android.content.ContentResolver;
import android.provider.Settings;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;

/**
 * Пытается отправить информацию о пользователе
 */
public class SenderUserInfo implements Runnable {

    private final int mAppVersion;

    public SenderUserInfo(int appVersion) {
        mAppVersion = appVersion;
    }

    @Override
    public void run() {
        final User user = UserController.getInstance().getCurrentUser();
        // With no user, nothing is sent and no view message goes out.
        if (user == null) {
            L.dTag("Auth", "Start saveUserInfo; user is null");
        } else {
            L.dTag("Auth", "Start saveUserInfo; user session: " + user.getSession());
            final ContentResolver resolver = Presenter.getInst().getApplicationContext().getContentResolver();
            final String deviceid = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
            try {
                // Any exception ends the run after view message 1092 is sent to the Presenter;
                // there is no retry here.
                BaseRequester.saveUserInfo(mAppVersion, deviceid);
            } catch (Exception e) {
                L.e(e);
                // ошибка сохранения информации о пользователе
                Presenter.getInst().sendViewMessage(1092);
            }
        }
    }
}
