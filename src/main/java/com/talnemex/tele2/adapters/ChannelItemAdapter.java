/*
 * Shows a list of channels as logos only and reports a tapped channel to an optional
 * ChannelItemClickListener. The list is handed to the base adapter. Each holder gets a click
 * callback that turns its position back into a channel with getItem, and binding just asks the
 * image loader to load that channel's logo into the holder's ImageView.
 */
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

import java.util.List;

public class ChannelItemAdapter extends BaseListAdapter<ChannelItem>
{

	public interface ChannelItemClickListener
	{
		void onItemClick(ChannelItem item);
	}

	private final ChannelItemClickListener listener;
	private final ImageLoader imageLoader;

    public ChannelItemAdapter(List<ChannelItem> subscribeItems, @NonNull ImageLoader imageLoader, ChannelItemClickListener listener) {
		super(subscribeItems);
        this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.listener = listener;
	}

	@Override
	protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The listener field is read on each click, so a null listener simply makes taps do
		// nothing.
		return new ChannelViewHolder(inflater.inflate(R.layout.adapter_channel, parent, false), new ItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				if ( listener != null) {
					listener.onItemClick(getItem(position));
				}
			}
		});
	}

	@Override
	protected void bindItem(BaseViewHolder holder, ChannelItem data)
	{
		// The cast holds because createItemHolder only ever returns ChannelViewHolder.
		final ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        imageLoader.loadChannel(data, channelViewHolder.logo);
	}

	private static class ChannelViewHolder extends BaseViewHolder
	{
		public final ImageView logo;

		public ChannelViewHolder(View view, ItemClickListener listener)
		{
			super(view, listener);
			logo = (ImageView) view.findViewById(R.id.channel_item_logo);
		}
	}
}
