/*
 * Implements ImageLoader on top of a Glide RequestManager: each load method builds a request for
 * its model type, with a placeholder, an error drawable, a fade-in and a ScaleTypeTarget that
 * switches the view's scale type as the load progresses. Model objects go straight to Glide, which
 * resolves their URLs through the loaders registered in MainGlideModel. Fake models skip Glide and
 * show ic_time at once. The manager is held weakly, so once it is collected or release() has run,
 * every load silently does nothing.
 */
package com.talnemex.tele2.util.loader;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AnimRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.FakeBannerInfo;
import com.talnemex.tele2.models.app.FakeChannel;
import com.talnemex.tele2.models.app.FakeCollection;
import com.talnemex.tele2.models.app.FakeIviBannerInfo;
import com.talnemex.tele2.models.app.FakeVodItem;
import com.talnemex.tele2.models.app.IBanner;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.VodImageTransformation;

import java.lang.ref.WeakReference;

public class GlideImageLoader implements ImageLoader {
    private final static String logTag = BradburyLogger.makeLogTag(GlideImageLoader.class);

    /**
     * Weak so this loader does not keep the manager alive on its own; each method re-reads it and
     * skips the load when it is null.
     */
    private final WeakReference<RequestManager> requestManager;

    /**
     * One counter shared by every loadVod request on this instance; it is reset on success or when
     * the retries run out.
     */
    private int retryCount = 0;

    public GlideImageLoader(@NonNull RequestManager requestManager) {
        Preconditions.checkNotNull(requestManager, "requestManager");
        this.requestManager = new WeakReference<>(requestManager);
    }

    @Override
    public void loadResource(@DrawableRes int resId, ImageView view) {
        // -1 fails the animationRes > 0 check below, so plain resource loads use dontAnimate.
        loadResourceWithAnim(resId, view, -1);
    }

    public void loadResourceWithAnim(@DrawableRes int resId, ImageView view, @AnimRes int animationRes) {
        final RequestManager manager = requestManager.get();
        if (manager != null) {
            if(animationRes > 0) {
                manager.load(resId).centerCrop().animate(animationRes).into(view);
            } else {
                manager.load(resId).centerCrop().dontAnimate().into(view);
            }
        }
    }

    @Override
    public void loadChannel(ChannelItem channelInfo, ImageView view) {
        // Fake channels never reach Glide: the view shows ic_time centered, and no network request
        // is made.
        if (channelInfo instanceof FakeChannel) {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(R.drawable.ic_time);
        } else {
            final RequestManager manager = requestManager.get();
            if (manager != null) {
                // The loaded logo uses FIT_CENTER, and the placeholder and error drawables use
                // CENTER; fitCenter also scales the decoded bitmap to the view's size.
                manager.load(channelInfo)
                        .placeholder(R.drawable.ic_time)
                        .error(R.drawable.ic_sad_smile)
                        .animate(R.anim.fade_in)
                        .fitCenter()
                        .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER));
            }
        }
    }

    @Override
    public void loadBanner(IBanner bannerInfo, ImageView view) {
        // Both fake banner types get ic_time directly; the scale type is not changed here, so the
        // view keeps whatever it had.
        if (bannerInfo instanceof FakeBannerInfo || bannerInfo instanceof FakeIviBannerInfo) {
            view.setImageResource(R.drawable.ic_time);
        } else {
            final RequestManager manager = requestManager.get();
            if(manager!=null){
                // Loaded banners are stretched with FIT_XY to fill the view, and ic_sad_smile_big
                // is the error drawable here instead of ic_sad_smile.
                manager.load(bannerInfo)
                        .placeholder(R.drawable.ic_time)
                        .error(R.drawable.ic_sad_smile_big)
                        .animate(R.anim.fade_in)
                        .fitCenter()
                        .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER));
            }
        }
    }

    @Override
    public void loadVod(final VodItem vodItem, final ImageView view) {
        if (vodItem instanceof FakeVodItem) {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(R.drawable.ic_time);
        } else {
            final RequestManager manager = requestManager.get();
            if (manager != null) {
                manager.load(vodItem)
                        .listener(new com.bumptech.glide.request.RequestListener<VodItem, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, VodItem model,
                                    com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                    boolean isFirstResource) {
                                // Returning true tells Glide the listener handled the failure, so
                                // the error drawable is not shown while a retry is running.
                                boolean hasRetried = false;
                                BradburyLogger.logError(logTag, e);
                                // Errors that NetworkUtils2 judges unrecoverable are only logged
                                // and never retried.
                                if (!NetworkUtils2.isUnrecoverableError(e)) {
                                    // The counter starts at 0 and is checked at 0, 1, 2 and 3, so
                                    // up to four retries follow the first failure; the next
                                    // failure sees 4, resets the count to 0 and lets the error
                                    // drawable show.
                                    if (isFirstResource && retryCount <= 3) {
                                        retryCount++;
                                        // Re-enters loadVod with the same view, building a new
                                        // request and target; Glide replaces the request already
                                        // attached to that view.
                                        loadVod(model, view);
                                        hasRetried = true;
                                    } else {
                                        retryCount = 0;
                                    }
                                }
                                return hasRetried;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, VodItem model,
                                    com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                    boolean isFromMemoryCache, boolean isFirstResource) {
                                // A success clears the count so later VOD loads get the full set
                                // of retries; returning false lets Glide show the image as usual.
                                retryCount = 0;
                                return false;
                            }
                        })
                        .placeholder(R.drawable.ic_time)
                        .error(R.drawable.ic_sad_smile)
                        .animate(R.anim.fade_in)
                        .fitCenter()
                        .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER));
            }
        }
    }

    @Override
    public void loadVodCropped(VodItem model, ImageView view) {
        // There is no placeholder or error drawable, and the image goes straight into the view
        // with its current scale type.
        final RequestManager manager = requestManager.get();
        if (manager != null) {
            // VodImageTransformation is built with the view's context and runs on the decoded
            // bitmap.
            manager.load(model)
                    .centerCrop()
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                            new VodImageTransformation(view.getContext())})
                    .into(view);
        }
    }

    @Override
    public void loadCollection(CollectionIvi model, ImageView view) {
        // Fake collections get ic_time centered without any request.
        if (model instanceof FakeCollection) {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(R.drawable.ic_time);
        } else {
            final RequestManager requestManager = this.requestManager.get();
            if (requestManager != null) {
                // Like VOD items and banners, loaded collections use FIT_XY.
                requestManager.load(model)
                        .placeholder(R.drawable.ic_time)
                        .error(R.drawable.ic_sad_smile)
                        .animate(R.anim.fade_in)
                        .fitCenter()
                        .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER));
            }
        }
    }

    @Override
    public void loadEpisode(SerialEpisode model, ImageView view) {
        final RequestManager requestManager = this.requestManager.get();
        if (requestManager != null) {
            // Episodes are center-cropped to the view's bounds, so the FIT_XY applied on success
            // does not distort them.
            requestManager.load(model)
                    .placeholder(R.drawable.ic_time)
                    .error(R.drawable.ic_sad_smile)
                    .animate(R.anim.fade_in)
                    .centerCrop()
                    .animate(R.anim.fade_in)
                    .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER));
        }
    }

    @Override
    public void loadUrl(String url, ImageView view) {
        final RequestManager manager = requestManager.get();
        if (manager != null) {
            // Plain string URLs bypass the model loaders but still download through the OkHttp
            // client registered in MainGlideModel.
            manager.load(url)
                    .placeholder(R.drawable.ic_time)
                    .error(R.drawable.ic_sad_smile)
                    .animate(R.anim.fade_in)
                    .centerCrop()
                    .animate(R.anim.fade_in)
                    .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER));
        }
    }

    @Override
    public void loadUncached(String url, ImageView view) {
        final RequestManager manager = requestManager.get();
        if (manager != null) {
            // Disk and memory caching are both disabled, so each call downloads the image again; a
            // failure shows a solid ColorDrawable instead of an error image.
            manager.load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_time)
                    .animate(R.anim.fade_in)
                    .error(new ColorDrawable(0xFF313640))
                    .centerCrop()
                    .animate(R.anim.fade_in)
                    .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER));
        }
    }

    @Override
    public void loadMessageImage(Message model, ImageView view) {
        final RequestManager manager = requestManager.get();
        if (manager != null) {

            // Loads whatever getIcon returns as the model; img_gift is shown if that load fails.
            manager.load(model.getIcon())
                    .placeholder(R.drawable.ic_time)
                    .animate(R.anim.fade_in)
                    .error(R.drawable.img_gift)
                    .centerCrop()
                    .into(new ScaleTypeTarget(view, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER));
        }
    }

    public void release() {
        final RequestManager requestManager = this.requestManager.get();
        // Logs whether a manager was still held before releasing it.
        BradburyLogger.logDebug(logTag, "onDestroyView called manager: " + (requestManager == null ? " null " : " not null clear requests"));
        if (requestManager != null) {
            // onDestroy cancels the manager's requests; clearing the reference afterwards turns
            // every later load, and any second release, into a no-op apart from the log line.
            requestManager.onDestroy();
            this.requestManager.clear();
        }
    }
}
