/*
 * Backs an endless, wrapping list of channel logos. Whenever it has channels it reports
 * Integer.MAX_VALUE rows, and each position is reduced modulo the real channel count before
 * binding, id lookup or click handling. A click clears the previous channel's isSelected flag,
 * flags the tapped one, records its real index, tells the listener and redraws all rows. Binding
 * loads the logo and gives the selected channel a transparent background and the others
 * colorTransparent80.
 */
package com.talnemex.tele2.adapters;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.ChannelWrapper;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.loader.ImageLoader;

public class ChannelAdapter extends BaseListAdapter<ChannelWrapper> {
    private final OnChannelSelectedListener listener;
    /**
     * Real index (0 to channel count minus 1) of the selected channel, or -1 before any selection;
     * it never holds a raw endless position.
     */
    private int selectedIndex = -1;
    private final ImageLoader imageLoader;

    public interface OnChannelSelectedListener {
        void onChannelSelected(ChannelWrapper channelWrapper, int position);
    }

    public ChannelAdapter(@NonNull ImageLoader imageLoader, OnChannelSelectedListener listener) {
        super();
        Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPosition((BaseViewHolder) holder, position);
    }

    @Override
    public void bindPosition(BaseViewHolder holder, int position) {
        // Folds the endless position onto a real item: with 4 channels, position 9 binds channel
        // 1. An empty list reports 0 items, so no row is requested then.
        position = position % getChannelCount();
        BradburyLogger.logInfo("Adapter", "onBindViewHolder:" + position % getChannelCount());
        super.bindPosition(holder, position);
    }

    // Endless list: adapter positions wrap around the real channel count.
    @Override
    public int getItemCount() {
        return getChannelCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealPosition(int position) {
        // With channels present getItemCount is Integer.MAX_VALUE, so the modulo leaves position
        // unchanged and the result is fifty full rounds past it: 4 channels and position 1 give
        // 201, which still maps to channel 1 because 201 % 4 is 1.
        return getItemCount() > 0 ? getChannelCount() * 50 + position % getItemCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the real channel, so every copy of a channel shares one id; with 4 channels
        // positions 1 and 5 both give 1.
        return position % getChannelCount();
    }

    public int getChannelCount() {
        return items.size();
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_epg_channel, parent, false);
        return new ChannelViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Without a listener a click neither changes the selection nor notifies anyone.
                if (listener != null) {
                    position = position % getChannelCount();
                    // Clears the old flag first so the previously chosen wrapper stops drawing as
                    // selected.
                    if (selectedIndex != -1) {
                        getItem(selectedIndex).isSelected = false;
                    }
                    ChannelWrapper channel = getItem(position);
                    channel.isSelected = true;
                    selectedIndex = position;
                    listener.onChannelSelected(channel, selectedIndex);
                    // Each channel appears at many adapter positions, so all rows are redrawn
                    // rather than only the tapped one.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder holder, ChannelWrapper channel) {
        final ChannelViewHolder vh = (ChannelViewHolder) holder;
        imageLoader.loadChannel(channel.channelItem, vh.logoView);
        if (channel.isSelected) {
            // Recovers selectedIndex when a wrapper arrives already flagged, so the next click can
            // clear it; indexOf returns the first equal item.
            if (selectedIndex == -1) {
                selectedIndex = items.indexOf(channel);
            }
            vh.backgroundView.setBackgroundColor(
                    ContextCompat.getColor(vh.logoView.getContext(), R.color.colorTransparent));
        } else {
            vh.backgroundView.setBackgroundColor(
                    ContextCompat.getColor(vh.logoView.getContext(), R.color.colorTransparent80));
        }
    }

    private static class ChannelViewHolder extends BaseViewHolder {
        public final ImageView logoView;
        public final View backgroundView;

        public ChannelViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            logoView = (ImageView) itemView.findViewById(R.id.channel_item_logo);
            backgroundView = itemView.findViewById(R.id.view_background);
        }
    }
}
