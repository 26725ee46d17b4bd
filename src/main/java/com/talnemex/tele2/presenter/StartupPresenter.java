/*
 * Runs the startup chain when onStart is called: fetch the required app version, broadcast it,
 * apply startup settings and background requests, then report success or failure to the
 * ResultView.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.ResultView;
import com.talnemex.tele2.network.LegalRestrictionHelper;
import com.talnemex.tele2.network.UnavailableForLegalReasonsException;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;

public class StartupPresenter extends BasePresenter {

    /**
     * Package-private so the startup functions in this package can read the application context.
     */
    final Context appContext;
    private final ResultView view;

    public StartupPresenter(@NonNull Context appContext, @NonNull ResultView view) {
        this.appContext = Preconditions.checkNotNull(appContext, "context").getApplicationContext();
        this.view = Preconditions.checkNotNull(view, "view null");
    }

    @Override
    public void onStart() {
        subscribe(buildStartupChain(), new StartupSubscriber());
    }

    @Override
    public void onSeekEnd() {
        super.onSeekEnd();
    }

    @Override public void onPrevClick() {
        super.onPrevClick();
    }

    private Observable<Boolean> buildStartupChain() {
        // The version result feeds StartupVersionAction and then StartupSettingsFunc; an exception
        // anywhere in the chain reaches StartupSubscriber.onError instead of onNext.
        return Observable.just(true)
                .flatMap(StartupInitFunc.create(this))
                .doOnNext(StartupVersionAction.create(this))
                .map(StartupSettingsFunc.create(this));
    }

    private final class StartupSubscriber extends CrashReportingSubscriber<Boolean> {
        @Override
        public void onNext(Boolean aBoolean) {
            view.onLoaded();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);

            // A legal-restriction failure opens its own screen through the helper; every other
            // failure goes to the view.
            if(e instanceof UnavailableForLegalReasonsException) {
                LegalRestrictionHelper.showUnavailableForLegalReasons(appContext);
            } else {
                view.onLoadFailed(e);
            }
        }
    }
}
