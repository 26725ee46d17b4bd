/*
 * Side step of the startup chain: stores the API URLs from the version response in the shared
 * media cache and announces the minimum and current app versions by a local broadcast.
 */
package com.talnemex.tele2.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.tele2.models.LocalMainMediaCache;
import com.talnemex.tele2.models.bradbury.RequiredAppVersion;

import rx.functions.Action1;

final class StartupVersionAction implements Action1<RequiredAppVersion> {

    private final StartupPresenter presenter;

    private StartupVersionAction(StartupPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1<RequiredAppVersion> create(StartupPresenter bindResult) {
        return new StartupVersionAction(bindResult);
    }

    @Override
    public void call(RequiredAppVersion version) {
        // A null version is passed through without storing or broadcasting anything.
        if (version != null) {
            final LocalMainMediaCache cache = LocalMainMediaCache.getInstance();
            cache.setApiUrls(version.getApiUrls());
            final Intent intent = new Intent("com.talnemex.tele2.services.ACTION_RESULT_MIN_APP_VERSION");
            intent.putExtra("extraMinAppVersionRaw", version.getMinimumVerRaw());
            intent.putExtra("extraCurrentAppVersion", version.getCurrentVer());
            // LocalBroadcastManager delivers only to receivers inside this app's process.
            LocalBroadcastManager.getInstance(presenter.appContext).sendBroadcast(intent);
        }

    }
}
