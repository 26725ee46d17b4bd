/*
 * Adds sticky day headers to the programme list. The header id and the header text are both worked
 * out from the entry's start time in the adapter's zone, and the text is todayLabel or a dd MMMM
 * date. Both header callbacks reuse the one calendar field, so each sets its time before reading
 * from it.
 */
package com.talnemex.tele2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.util.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EpgHeaderAdapter extends EpgAdapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * One per instance, in the adapter's own zone. Header callbacks mutate it, so it is only for
     * one thread at a time.
     */
    private final Calendar calendar;
    /**
     * Header date pattern, day then month name, in the adapter's zone.
     */
    private final SimpleDateFormat dateFormat;
    private String todayLabel;

    public EpgHeaderAdapter(String todayLabel, EpgItemListener listener, TimeZone zone) {
        super(listener, zone);
        this.todayLabel = todayLabel;
        calendar = Calendar.getInstance(zone, Locale.getDefault());
        dateFormat = DateTimeUtils.createDateFormat("dd MMMM", zone);
    }

    // Header id: the day of month the programme starts on.
    @Override
    public long getHeaderId(int position) {
        // Only the day of month is kept, so entries on the 5th of two different months both get id
        // 5.
        EpgItem epgItem = getItem(position);
        calendar.setTimeInMillis(epgItem.getStartUTCMillis());
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_header_epg, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EpgItem epgItem = getItem(position);
        calendar.setTimeInMillis(epgItem.getStartUTCMillis());
        // A fresh Calendar for the current instant in the same zone; the label is todayLabel when
        // its day of year matches the entry's, otherwise the entry's start formatted as dd MMMM.
        Calendar today = Calendar.getInstance(getTimeZone(), Locale.getDefault());
        String date = today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) ? todayLabel : dateFormat.format(new Date(epgItem.getStartUTCMillis()));
        ((HeaderViewHolder) viewHolder).titleView.setText(date);
    }

    private static class HeaderViewHolder extends BaseViewHolder {
        public final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.tv_epg_header_title);
        }
    }
}
