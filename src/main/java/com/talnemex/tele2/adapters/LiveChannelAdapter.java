/*
 * Binds live channel rows from a list of ChannelItem. Each row gets the channel logo, a screenshot
 * loaded without caching, and the title of the channel's first EPG entry. A tap passes the bound
 * ChannelItem to the click listener. The image loader is required at construction, while the
 * listener may be null, in which case taps do nothing.
 */
package com.talnemex.tele2.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.util.loader.ImageLoader;

import java.util.List;

public class LiveChannelAdapter extends BaseListAdapter<ChannelItem> {

    private final ImageLoader imageLoader;
    private final OnChannelClickListener listener;

    public LiveChannelAdapter(List<ChannelItem> channelItems, @NonNull ImageLoader imageLoader, OnChannelClickListener selectedListener) {
        super(channelItems);
        // Fails at construction with a NullPointerException naming imageLoader, because every bind
        // uses it.
        Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.imageLoader = imageLoader;
        this.listener = selectedListener;
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_live_channel_item, parent, false);
        return new LiveChannelViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onChannelClicked(getItem(position));
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, ChannelItem channelItem) {
        LiveChannelViewHolder vh = (LiveChannelViewHolder) viewHolder;
        //channelImageView
        imageLoader.loadChannel(channelItem, vh.logoView);
        //screenshotImageView
        imageLoader.loadUncached(channelItem.getScreenshotUrl(), vh.posterView);
        //program title
        List<EpgItem> epgItemList = channelItem.getEpgs();
        // The first EPG entry supplies the programme title. A null or empty list clears the title.
        if (epgItemList != null && !epgItemList.isEmpty()) {
            vh.titleView.setText(epgItemList.get(0).getTitle());
        } else {
            // Holders are recycled, so without this reset a row would keep the title of a channel
            // bound to it earlier.
            vh.titleView.setText(null);
        }
    }

    public interface OnChannelClickListener {
        void onChannelClicked(ChannelItem channelItem);
    }

    private static class LiveChannelViewHolder extends BaseViewHolder {

        public final ImageView logoView;
        private final ImageView posterView;
        private final TextView titleView;

        public LiveChannelViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            this.logoView = (ImageView) itemView.findViewById(R.id.iv_channel_logo);
            this.posterView = (ImageView) itemView.findViewById(R.id.iv_channel_poster);
            this.titleView = (TextView) itemView.findViewById(R.id.collections_item_title);
        }

    }
}
