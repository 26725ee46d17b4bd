/*
 * Turns an incoming intent's data URI into a request to show a movie or serial info screen. The
 * URI is matched against two patterns and its numeric id is parsed. A VodItemInfo carrying the app
 * version, id and matched kind is then handed to the view.
 */
package com.talnemex.tele2.presenter;

import android.content.ContentUris;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.IntentView;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.BradburyLogger;

public class DeepLinkPresenter extends BasePresenter implements IntentView.IntentListener {

    private static final String LOG_TAG = DeepLinkPresenter.class.getSimpleName();

    private final IntentView.VodInfoListener view;
    private final int appVersion;

    private static final int VOD_ITEM = 1;
    private static final int SERIAL_ITEM = 2;

    /**
     * Matches URIs whose authority is movie or serial and whose path is one numeric segment. For
     * example, authority serial with path /42 gives SERIAL_ITEM and id 42; any other URI yields
     * NO_MATCH and is ignored.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("movie", "/#", VOD_ITEM);
        URI_MATCHER.addURI("serial", "/#", SERIAL_ITEM);
    }

    public DeepLinkPresenter(@NonNull IntentView.VodInfoListener view, int appVersion) {
        this.view = Preconditions.checkNotNull(view, "view");
        this.appVersion = appVersion;
    }

    @Override
    public void onIntent(@NonNull Intent intent) {
        Uri uri = intent.getData();
        // An intent with no data, or whose URI matches neither pattern, does nothing.
        if (uri != null) {
            BradburyLogger.logDebug(LOG_TAG, "handleIntent: " + uri);
            switch (URI_MATCHER.match(uri)) {
                case VOD_ITEM:
                    openItem(VOD_ITEM, ContentUris.parseId(uri));
                    break;
                case SERIAL_ITEM:
                    openItem(SERIAL_ITEM, ContentUris.parseId(uri));
                    break;
                default:
                    break;
            }
        }
    }

    private void openItem(int kind, long id) {
        BradburyLogger.logDebug(LOG_TAG, "kind " + kind + ", id " + id);
        // The matcher code is passed on as the item type, and the long id parsed from the last
        // path segment is narrowed to int.
        VodItemInfo info = new VodItemInfo.Builder()
                .appVersion(appVersion)
                .contentId((int) id)
                .type(kind)
                .build();
        view.showVodInfoListing(info);
    }
}
