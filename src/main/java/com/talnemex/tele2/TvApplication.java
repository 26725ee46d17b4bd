/*
 * Application entry point that, on creation, builds the log-sending manager, starts background
 * font loading, sets up crash and analytics reporting, optionally enables push, and starts network
 * monitoring. Logging is driven by two reactive pipelines: one requests the device config whenever
 * the logger state or preferences change, the other combines logger state, preferences, the cached
 * device config and the cached api urls to start or stop log sending. The application also serves
 * as the LogManager factory and forwards connectivity changes to NetworkUtils2.
 */
package com.talnemex.tele2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.galbero.logger.LogManager;
import com.crashlytics.android.Crashlytics;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.squareup.leakcanary.RefWatcher;
import com.talnemex.tele2.models.LocalMainMediaCache;
import com.talnemex.tele2.models.bradbury.ApiUrl;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.network.ConnectionListener;
import com.talnemex.tele2.network.NetworkMonitor;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppObservables;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BundleFactory;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.TypefacesUtils;
import com.talnemex.tele2.util.network.InstallIdInterceptor;
import com.talnemex.tele2.util.network.UserAgentInterceptor;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

import ru.valvonex.sdk.IviSdkApplication;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class TvApplication extends IviSdkApplication implements LogManager.Factory, ConnectionListener {

    private static final String TAG = TvApplication.class.getSimpleName();

    /**
     * Works only when the application context is a TvApplication; otherwise the cast throws.
     */
    public static RefWatcher getRefWatcher(@NonNull Context context) {
        return ((TvApplication) context.getApplicationContext()).refWatcher;
    }

    private RefWatcher refWatcher;
    LogManager logSender;

    @Override
    public void onCreate() {
        super.onCreate();
        // initLogging runs first so get() has a LogManager before the other setup steps, and
        // initServices comes last, registering this application for connectivity callbacks.
        initLogging();
        prepareInBackground();
        initCrashlytics();
        initYandexMetrica();
        initPush();
        initServices();
    }

    private void initServices() {
        NetworkUtils2.init(NetworkMonitor.create(this));
        // The listener is added before start so the first connection change reaches
        // onConnectionChanged.
        NetworkMonitor.getInstance().addConnectionListener(this);
        NetworkMonitor.getInstance().start(this);
    }

    private void initLogging() {
        final List<Interceptor> interceptors = Arrays.<Interceptor>asList(
                new UserAgentInterceptor(NetworkUtils2.getUserAgent()),
                new InstallIdInterceptor(this)
        );
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps the network logging interceptor from printing any request or response.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        final List<Interceptor> networkInterceptors = Collections.<Interceptor>singletonList(logging);
        logSender = new LogManager(this, interceptors, networkInterceptors);
        final Bundle extras = BundleFactory.create(this);
        logSender.setExtras(extras);
        final UserRepository repository = ComponentProvider.createAppComponent(this);
        // Emits once both the logger state and the preferences have emitted, then again on each
        // change of either; the device config is requested on an io thread only when logging is on
        // and an msisdn is saved.
        Observable.combineLatest(
                AppObservables.observeLoggerState(logSender),
                AppObservables.observePreferenceChanges(this),
                PairCombiner.getInstance())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(o -> {
                    final Pair pair = (Pair) o;
                    if ((Boolean) pair.first && AppPreferences.hasMsisdn(this)) {
                        // A failed request becomes null so the stream keeps running for later
                        // changes.
                        try {
                            return repository.getDeviceConfig2(AppPreferences.getRenderName(this));
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    // The mapped result is dropped by the empty subscriber; errors outside the try
                    // are turned into a final null by onErrorReturn, so the subscriber, which has
                    // no error handler, never gets onError.
                    return null;
                }).onErrorReturn(ErrorToNullMapper.getInstance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty());

        // Starts or stops sending logs depending on the device config and the "logs" api url
        Observable.combineLatest(
                AppObservables.observeLoggerState(logSender),
                AppObservables.observePreferenceChanges(this),
                LocalMainMediaCache.getInstance().getDeviceConfigSubject(),
                LocalMainMediaCache.getInstance().getApiUrlsSubject(), (o1, o2, o3, o4) -> {
                    Pair<DeviceConfig, ApiUrl> pair;
                    // Unless logging is on, a device config is cached and an msisdn is saved, an
                    // empty pair is emitted, which makes the subscriber stop sending.
                    if ((Boolean) o1 && o3 != null && AppPreferences.hasMsisdn(this)) {
                        // Takes the first url accepted by LogsUrlPredicate, or null when the list
                        // has none.
                        ApiUrl apiUrl = (ApiUrl) Iterables.find((List) o4, LogsUrlPredicate.getInstance(), null);
                        pair = new Pair<>((DeviceConfig) o3, apiUrl);
                    } else {
                        pair = new Pair<>(null, null);
                    }
                    return pair;
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    final Pair pair = (Pair) o;
                    final DeviceConfig deviceConfig = (DeviceConfig) pair.first;
                    final ApiUrl serverApiUrl = (ApiUrl) pair.second;
                    // Sending starts only when the config allows it and a logs url exists; any
                    // other combination stops the manager.
                    if (deviceConfig != null && deviceConfig.getSendLog() && serverApiUrl != null) {
                        // One leading slash is removed, so "/v1/logs" becomes "v1/logs"; a null
                        // path stays null, since nullToEmpty only guards the startsWith check.
                        String path = Strings.nullToEmpty(serverApiUrl.path()).startsWith("/")
                                ? serverApiUrl.path().substring(1)
                                : serverApiUrl.path();

                        Uri uri = new Uri.Builder()
                                .scheme(serverApiUrl.protocol())
                                .authority(serverApiUrl.host())
                                .path(path)
                                .build();
                        // The value is passed with TimeUnit.SECONDS, so a config value of 60 means
                        // 60 seconds.
                        final long sendInterval = deviceConfig.getSendLogIntervalInSeconds();
                        logSender.start(uri.toString(), sendInterval, TimeUnit.SECONDS);
                    } else {
                        logSender.stop();
                    }
                });
    }

    @Override
    @NonNull
    public LogManager get() {
        // Null until initLogging has run in onCreate.
        return logSender;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes initServices: monitoring stops and this application is unregistered as a
        // connection listener.
        NetworkMonitor.getInstance().stop();
        NetworkMonitor.getInstance().removeConnectionListener(this);
    }

    private void prepareInBackground() {
        // Font setup runs on a separate named thread so it does not block onCreate on the main
        // thread.
        new Thread(() -> TypefacesUtils.init(getApplicationContext()), " [Example TV Application Prepare]").start();
    }

    private void initCrashlytics() {
        Fabric.with(
                new Fabric.Builder(getApplicationContext())
                        .debuggable(false)
                        .kits(new Crashlytics()).build());
        Crashlytics.setString("GIT_SHA", "b78bca5");
        Crashlytics.setString("BUILD_TIME", "2017-04-25 16:49");
    }

    private void initYandexMetrica() {
        YandexMetricaConfig.Builder builder = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY");
        builder.setReportCrashesEnabled(true)
                .setReportNativeCrashesEnabled(true)
                .setCollectInstalledApps(false)
                .setSessionTimeout(15);
        YandexMetrica.activate(getApplicationContext(), builder.build());
        YandexMetrica.enableActivityAutoTracking(this);
    }

    private void initPush() {
        // getIdentifier returns 0 when no string resource of that name is packaged, so this step
        // runs only when the sender id resource exists.
        if (getResources().getIdentifier("gcm_defaultSenderId", "string", getPackageName()) != 0) {
            com.yandex.metrica.push.b.a(getApplicationContext());
        }
    }

    @Override
    public void onConnectionChanged(ConnectionType connectionType) {
        // Called by NetworkMonitor after initServices registered this listener; the new type is
        // passed on to NetworkUtils2.
        NetworkUtils2.onConnectionChanged(connectionType);
    }

}
