/*
 * Runs the local setup and background requests that follow the version check, then returns true so
 * the chain emits one success value.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.models.bradbury.RequiredAppVersion;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.ServiceLauncher;

import rx.functions.Func1;

final class StartupSettingsFunc implements Func1<RequiredAppVersion, Boolean> {

    private final StartupPresenter presenter;

    private StartupSettingsFunc(StartupPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1<RequiredAppVersion, Boolean> create(StartupPresenter presenter) {
        return new StartupSettingsFunc(presenter);
    }

    @Override
    public Boolean call(RequiredAppVersion version) {
        // Runs before initDefaultTimeZone, so it compares against the zone stored before this
        // start; with the switcher on and a different device zone, notifications are turned off.
        if (AppPreferences.isTimeZoneSwitcherEnabled(presenter.appContext) &&
                !DateTimeUtils.getLocalTimeZone().equals(AppPreferences.getTimeZone
                        (presenter.appContext))) {
            LocalMediaDataSource.getInstance(presenter.appContext).setNotificationsEnabled(false);
        }

        AppPreferences.initDefaultTimeZone(presenter.appContext);

        // Cache data is cleared on every start, online or not.
        ServiceLauncher.clearCacheData(presenter.appContext);
        // Offline, no request is launched and the chain still succeeds.
        if (NetworkUtils2.isNetworkAvailable(presenter.appContext)) {
            ServiceLauncher.requestIviSessionToken(presenter.appContext);
            ServiceLauncher.checkUpgradeRequired(presenter.appContext);
            // Requests needing a subscriber number run only when an MSISDN is stored, otherwise
            // the time zone switcher is enabled instead; the device config request is skipped when
            // no render name is stored.
            if (AppPreferences.hasMsisdn(presenter.appContext)) {
                ServiceLauncher.requestUserInfo(presenter.appContext);
                ServiceLauncher.requestIndentsAndServices(presenter.appContext);
                String deviceName = AppPreferences.getRenderName(presenter.appContext);
                if (deviceName != null) {
                    ServiceLauncher.requestConfigForDevice(presenter.appContext, deviceName);
                }
                ServiceLauncher.requestAllLiveLike(presenter.appContext);
                ServiceLauncher.requestAllVodLike(presenter.appContext);
                ServiceLauncher.requestAllTvSeriesLike(presenter.appContext);
                ServiceLauncher.requestLiveRating(presenter.appContext);
                ServiceLauncher.checkAppVersion(presenter.appContext);
            } else {
                AppPreferences.enableTimeZoneSwitcher(presenter.appContext);
            }
            // Genres and countries are requested whenever the network is available, with or
            // without an MSISDN.
            ServiceLauncher.requestGenres(presenter.appContext);
            ServiceLauncher.requestCountries(presenter.appContext);
        }
        return true;
    }
}
