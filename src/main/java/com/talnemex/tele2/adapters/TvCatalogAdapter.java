/*
 * Binds each channel row of a TV catalog list. For each row it loads the channel image, looks up
 * the programme on air now and the one after it, and fills in the titles, the next start time and
 * a progress bar from them. Rows where neither programme is known show an error block instead of
 * the content block. A click on a row turns into the channel at that position and goes to the
 * optional listener. setTimeZone must run before any row with a next programme is bound, because
 * that start time is formatted with the format it creates.
 */
package com.talnemex.tele2.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.loader.ImageLoader;
import com.talnemex.tele2.view.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TvCatalogAdapter extends BaseListAdapter<ChannelItem> {

    protected final ChannelClickListener clickListener;
    private final ImageLoader imageLoader;
    /**
     * Null until setTimeZone is called, and rebuilt on each call, so later binds use the newest
     * zone.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Loaded from resources on first use and then reused for every row.
     */
    private String placeholderText;

    public TvCatalogAdapter(@NonNull ImageLoader imageLoader, ChannelClickListener clickListener) {
        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
    }

    public void setTimeZone(TimeZone tz) {
        this.timeFormat = DateTimeUtils.createDateFormat("HH:mm", tz);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_tv_catalog, parent, false), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is optional, and clicks are ignored when it is null.
                if (clickListener != null) {
                    clickListener.onChannelClicked(TvCatalogAdapter.this.getItem(position));
                }
            }
        }
        );
    }

    @Override
    protected void bindItem(BaseViewHolder vh, ChannelItem channelItem) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) vh;
        //Fill image
        imageLoader.loadChannel(channelItem, viewHolder.poster);

        // Either lookup may return null, and each null case is handled separately below.
        EpgItem currentEpg = channelItem.foundCurrentEpg();
        EpgItem nextEpg = channelItem.foundNextEpg();

        updateVisibility(viewHolder, currentEpg, nextEpg);

        viewHolder.currentChannel.setText(currentEpg != null ? currentEpg.getTitle() : getPlaceholderText(viewHolder.currentChannel.getContext()));
        viewHolder.nextChannel.setText(nextEpg != null ? nextEpg.getTitle() : getPlaceholderText(viewHolder.nextChannel.getContext()));

        if (nextEpg != null) {
            // The start time is shown as hours and minutes in the configured zone. For example, a
            // start of 18:30 UTC shows "21:30" for a zone three hours ahead.
            viewHolder.nextChannelTime.setText(timeFormat.format(new Date(nextEpg.getStartUTCMillis())));
        } else {
            // Cleared so a recycled row does not keep the time of the channel it showed before.
            viewHolder.nextChannelTime.setText("");
        }

        if (currentEpg != null) {
            ProgressBar progressBar = viewHolder.progress;
            // Both values are in milliseconds. A programme from 10:00 to 11:00 gives a max of
            // 3,600,000, and at 10:15 the progress is 3,600,000 - 2,700,000 = 900,000, a quarter
            // of the bar.
            long maxSeconds = currentEpg.getEndUTCMillis() - currentEpg.getStartUTCMillis();
            long currentSeconds = maxSeconds - (currentEpg.getEndUTCMillis() - System.currentTimeMillis());
            progressBar.setMax((int) maxSeconds);
            progressBar.setProgress((int) currentSeconds);
        } else {
            // Reset so a recycled row does not show the progress of its previous channel; the max
            // is left as it was.
            viewHolder.progress.setProgress(0);
        }
    }

    private void updateVisibility(ChannelViewHolder viewHolder, EpgItem currentEpg, EpgItem nextEpg) {
        // INVISIBLE rather than GONE keeps both containers' space in the layout, so the row height
        // does not change between the two states.
        if (currentEpg == null && nextEpg == null) {
            viewHolder.errorContainer.setVisibility(View.VISIBLE);
            viewHolder.contentContainer.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.errorContainer.setVisibility(View.INVISIBLE);
            viewHolder.contentContainer.setVisibility(View.VISIBLE);
        }
    }

    private String getPlaceholderText(Context context) {
        if (TextUtils.isEmpty(placeholderText)) {
            placeholderText = context.getResources().getString(R.string.text_placeholder);
        }

        return placeholderText;
    }

    public int indexOfItem(ChannelItem channelItem) {
        // Returns -1 when no element equals the given one, as decided by ChannelItem's equals.
        return items.indexOf(channelItem);
    }

    public void replaceItem(int index, ChannelItem item) {
        // Throws if index is outside the current list; notifyItemChanged then rebinds only that
        // row.
        items.set(index, item);
        notifyItemChanged(index);
    }

    private class ChannelViewHolder extends BaseViewHolder {

        private ImageView poster;
        private View errorContainer;
        private View contentContainer;
        private CustomTextView currentChannel;
        private CustomTextView nextChannel;
        private CustomTextView nextChannelTime;
        private ProgressBar progress;

        public ChannelViewHolder(View itemView, ItemClickListener l) {
            super(itemView, l);
            errorContainer = itemView.findViewById(R.id.fl_error_container);
            contentContainer = itemView.findViewById(R.id.ll_content_container);
            poster = (ImageView) itemView.findViewById(R.id.img_channel_poster);
            currentChannel = (CustomTextView) itemView.findViewById(R.id.tv_current_channel);
            nextChannel = (CustomTextView) itemView.findViewById(R.id.tv_next_channel);
            nextChannelTime = (CustomTextView) itemView.findViewById(R.id.tv_next_channel_time);
            progress = (ProgressBar) itemView.findViewById(R.id.channel_progress);
        }
    }

    public interface ChannelClickListener {
        void onChannelClicked(ChannelItem item);
    }
}
