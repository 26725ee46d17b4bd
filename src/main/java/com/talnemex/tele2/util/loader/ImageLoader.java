package com.talnemex.tele2.util.loader;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.IBanner;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.ivi.CollectionIvi;

/**
 * Loads app images into ImageViews. Implementations may skip a request entirely. GlideImageLoader
 * does so once its request manager is gone, and shows local placeholders for fake model types.
 */
public interface ImageLoader {

    /**
     * Load image from drawable resource
     * @param resId resource to load
     * @param view ImageView to load image into
     */
    void loadResource(@DrawableRes int resId, ImageView view);

    /** Load channel info to view
     * @param channelInfo channel info to load into view
     * @param imageView view to load channel into
     */
    void loadChannel(ChannelItem channelInfo, ImageView imageView);

    /** Load banner info to view
     * @param bannerInfo banner info to load into view
     * @param view banner view to load banner
     */
    void loadBanner(IBanner bannerInfo, ImageView view);

    /**
     * Load serial episode image into view
     * @param episode to load
     * @param view view to load episode into
     */
    void loadEpisode(SerialEpisode episode, ImageView view);

    /** Load vod image
     * @param vodItem vod info to load into view
     * @param view vod view to load
     */
    void loadVod(VodItem vodItem, ImageView view);

    /** Load message icon
     * @param message message to get icon for
     * @param view view to load icon into
     */
    void loadMessageImage(Message message, ImageView view);

    /**
     * Load collection info to view
     * @param model collection info to load
     * @param view view to receive image
     */
    void loadCollection(CollectionIvi model, ImageView view);

    /** Load image with url into view
     * @param url url to load
     * @param view view to show image
     */
    void loadUrl(String url, ImageView view);

    /** Load transformed vod image into view
     * @param vodItem item to get image from
     * @param view view to show image into
     */
    void loadVodCropped(VodItem vodItem, ImageView view);

    /**
     * Load image with url into view
     * No caching should be performed for uncached images
     * @param url url to load
     * @param view view to show image into
     */
    void loadUncached(String url, ImageView view);

}
