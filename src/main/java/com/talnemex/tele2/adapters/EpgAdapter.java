/*
 * Lists programme guide entries, each showing its title and its start time as HH:mm in the given
 * zone. Binding compares an entry with the current instant: one on air now gets the selected look,
 * one already finished is disabled, and a future one stays enabled but unselected. Only an on-air
 * entry reacts to clicks, and getCurrentPosition finds the first such entry.
 */
package com.talnemex.tele2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.view.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EpgAdapter extends BaseListAdapter<EpgItem> {

    /**
     * Formats start times in the adapter's zone rather than the device default.
     */
    private final SimpleDateFormat timeFormat;
    private final EpgItemListener listener;
    private TimeZone timeZone;

    public interface EpgItemListener {
        void onEpgSelected(EpgItem epgItem);
    }

    public EpgAdapter(EpgItemListener listener, TimeZone zone) {
        this.timeZone = zone;
        this.listener = listener;
        timeFormat = DateTimeUtils.createDateFormat("HH:mm", zone);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_epg, parent, false);
        return new EpgViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Clicks are dropped when there is no listener or when isClickBlocked returns
                // true.
                if (listener == null || isClickBlocked()) return;
                EpgItem epg = getItem(position);
                // Epoch milliseconds for the current instant; the zone given to Calendar affects
                // field lookups, not this value.
                long now = Calendar.getInstance(timeZone, Locale.getDefault()).getTimeInMillis();
                // only the programme that is on air right now can be selected
                if (isAiring(epg, now)) {
                    listener.onEpgSelected(epg);
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, EpgItem epgItem) {
        EpgViewHolder vh = (EpgViewHolder) viewHolder;
        long now = Calendar.getInstance(timeZone, Locale.getDefault()).getTimeInMillis();
        if (isAiring(epgItem, now)) {
            markSelected(vh);
        } else if (now >= epgItem.getEndUTCMillis()) {
            markUnavailable(vh);
        } else if (now < epgItem.getEndUTCMillis()) {
            markAvailable(vh);
        }
        vh.titleView.setText(epgItem.getTitle());
        vh.timeView.setText(timeFormat.format(new Date(epgItem.getStartUTCMillis())));
    }

    private boolean isAiring(EpgItem epgItem, long now) {
        // Both bounds are inclusive: an entry from 1000 to 2000 counts as airing at now = 1000 and
        // at now = 2000.
        return now >= epgItem.getStartUTCMillis() && now <= epgItem.getEndUTCMillis();
    }

    private void markAvailable(EpgViewHolder vh) {
        vh.titleView.setEnabled(true);
        vh.titleView.setSelected(false);
        vh.timeView.setEnabled(true);
        vh.timeView.setSelected(false);
    }

    private void markUnavailable(EpgViewHolder vh) {
        vh.titleView.setEnabled(false);
        vh.timeView.setEnabled(false);
        vh.titleView.setSelected(false);
        vh.timeView.setSelected(false);
    }

    private void markSelected(EpgViewHolder vh) {
        vh.titleView.setEnabled(true);
        vh.timeView.setEnabled(true);
        vh.timeView.setSelected(true);
        vh.titleView.setSelected(true);
    }

    private static class EpgViewHolder extends BaseViewHolder {
        public final CustomTextView titleView;
        public final CustomTextView timeView;

        public EpgViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            timeView = (CustomTextView) itemView.findViewById(R.id.tv_epg_time);
            titleView = (CustomTextView) itemView.findViewById(R.id.tv_epg_title);
        }
    }

    public int getCurrentPosition() {
        // Scans in list order and returns the index of the first entry on air now, or -1 when none
        // is, as with an empty list.
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.size(); i++) {
            EpgItem item = items.get(i);
            if (isAiring(item, now)) return i;
        }
        return -1;
    }

    protected TimeZone getTimeZone() {
        return timeZone;
    }
}
