/*
 * Pager adapter that shows one inflated banner view per item, filling its title and asking the
 * ImageLoader for its image. Pages are the inflated views themselves, and clicks are forwarded to
 * the listener set through setListener.
 */
package com.talnemex.tele2.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.IBanner;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter<T extends IBanner> extends PagerAdapter {

    private static final String TAG = BradburyLogger.makeLogTag(BannerPagerAdapter.class);

    /**
     * Receives the banner behind a clicked page, which may be null if the list held a null entry.
     */
    public interface OnBannerClickListener {

        void onBannerClick(IBanner banner);

    }

    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private List<T> banners;
    private OnBannerClickListener listener;

    public BannerPagerAdapter(List<T> banners, @NonNull ImageLoader imageLoader, @NonNull Context context) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(imageLoader, "image loader");
        // The list is copied, so later changes to the caller's list do not change the count; null
        // gives an empty adapter.
        this.banners = banners == null ? new ArrayList<T>() : new ArrayList<>(banners);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final T banner = banners.get(position);
        final View bannerLayout = inflater.inflate(R.layout.adapter_banner, container, false);

        final ImageView bannerImageView = (ImageView) bannerLayout.findViewById(R.id.banner_image);
        final TextView bannerTitle = (TextView) bannerLayout.findViewById(R.id.banner_title);
        // A null banner or title shows an empty title, and a null banner also skips image loading.
        bannerTitle.setText(Strings.nullToEmpty(banner != null ? banner.getTitle() : null));
        container.addView(bannerLayout);

        if (banner != null) {
            imageLoader.loadBanner(banner, bannerImageView);
        }
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after pages exist still takes
                // effect.
                if (listener != null) {
                    listener.onBannerClick(banner);
                }
            }
        });

        return bannerLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the object to be the page root returned by instantiateItem and that
        // root to be a ViewGroup.
        container.removeView((ViewGroup) object);
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }
}
