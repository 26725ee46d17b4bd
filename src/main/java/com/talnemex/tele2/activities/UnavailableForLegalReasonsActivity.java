package com.talnemex.tele2.activities;

import android.os.Bundle;
import android.view.View;

import com.talnemex.tele2.R;
import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.menu.AppDataSource;
import com.talnemex.tele2.receivers.FinishAllActivitiesReceiver;
import com.talnemex.tele2.models.LocalMainMediaCache;
import com.talnemex.tele2.models.LocalMenuCache;
import com.talnemex.tele2.models.LocalServiceCache;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Represents screen showing a message that the tv content is not available for legal reasons.
 * Both the "Confirm" button and the back button clear the cached data and close the screen.
 */
public class UnavailableForLegalReasonsActivity extends OrientationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unavailable_for_legal_reasons);
        // The button and back share one exit path.
        findViewById(R.id.btn_confirm).setOnClickListener(UnavailableActivityClickListener.create(this));
    }

    final void onItemClick(View view) {
        performExit();
    }

    /**
     * super is not called, so back never closes the screen directly. Closing waits until
     * performExit has cleared the caches.
     */
    @Override
    public void onBackPressed() {
        performExit();
    }

    // Clears the cached data on the io scheduler, then closes the screen on the main thread
    final void performExit() {
        Observable.just(true)
                .doOnNext(UnavailableActivityFirstBooleanAction.create(this))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(UnavailableActivitySecondBooleanAction.create(this));
    }

    final void onFirstBooleanResult(Boolean ignored) {
        // Menu, collections, database tables and service map are all cleared in one
        // step. The exit broadcast and finish run only in the second callback.
        LocalMenuCache.getInstance().setApplicationAppMenu(null);
        LocalMainMediaCache.getInstance().clearCollectionCache();
        // clearData drops the likes, the cached channels, EPG and VOD content, and the user row.
        AppDataSource database = LocalMediaDataSource.getInstance(this);
        database.clearData();
        LocalServiceCache.getInstance().getServiceContentMap().clear();
    }

    final void onSecondBooleanResult(Boolean ignored) {
        FinishAllActivitiesReceiver.sendFinishAllActivities(this);
        finish();
    }

}
