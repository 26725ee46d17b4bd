package com.talnemex.tele2.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.util.loader.ImageLoader;

/**
 * Channel logos on the detail page. A click reports the channel to the listener.
 */
public class ChannelAdapter2 extends BaseListAdapter<ChannelItem> {

    public interface BlockClickListener {
        void onChannelSelected(ChannelItem item);
    }

    private final ImageLoader imageLoader;
    private final BlockClickListener listener;

    public ChannelAdapter2(@NonNull ImageLoader imageLoader, BlockClickListener listener) {
        super();
        this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_channel, parent, false);
        return new ChannelViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onChannelSelected(getItem(position));
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder holder, ChannelItem channel) {
        imageLoader.loadChannel(channel, ((ChannelViewHolder) holder).logo);
    }

    private static class ChannelViewHolder extends BaseViewHolder {
        private final ImageView logo;

        ChannelViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            logo = (ImageView) view.findViewById(R.id.channel_item_logo);
        }
    }
}
