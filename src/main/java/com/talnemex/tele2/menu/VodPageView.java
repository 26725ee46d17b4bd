/*
 * Declares a lifecycle-aware VOD page controller that takes an Android Context, a
 * ServiceRepository and selected services, reacts to an Indent for a VOD, and exposes its current
 * VodItem. playEpisode needs the episode, its position and a Context.
 */
package com.talnemex.tele2.menu;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.presenter.PresenterLifecycle;
import com.talnemex.tele2.repository.ServiceRepository;

public interface VodPageView extends PresenterLifecycle {

    void onContext(Context context);

    void onAction();

    void setVisible(boolean visible);

    /**
     * The repository argument is marked non-null, so a caller must supply one.
     */
    void onMediaSource(@NonNull ServiceRepository catalog);

    void onServiceSelected(ServiceItem service);

    /**
     * Marking parameters final in an interface method places no constraint on implementations or
     * callers.
     */
    void onVodIndent(final VodItemInfo vod, final Indent indent);

    VodItem getVodItem();

    void playEpisode(SerialEpisode episode, int position, Context context);
}
