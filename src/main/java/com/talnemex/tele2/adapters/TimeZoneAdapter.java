package com.talnemex.tele2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.LocalTimeZone;

/**
 * Time zones as city, time and offset; the zone marked as selected in the list is checked.
 */
public class TimeZoneAdapter extends BaseListAdapter<LocalTimeZone> {

    public interface TimeZoneAdapterListener {
        void onTimeZoneClicked(View view, LocalTimeZone localTimeZone);
    }

    private final TimeZoneAdapterListener listener;

    public TimeZoneAdapter(TimeZoneAdapterListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_time_zone, parent, false);
        return new TimeZoneViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onTimeZoneClicked(v, getItem(position));
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder holder, LocalTimeZone timeZone) {
        final TimeZoneViewHolder vh = (TimeZoneViewHolder) holder;
        vh.city.setText(timeZone.getCity() + timeZone.getTimeWithCommaInStart());
        vh.offset.setText(timeZone.getOffset());
        vh.selected.setChecked(timeZone.isSelectedInList());
    }

    private static class TimeZoneViewHolder extends BaseViewHolder {
        private final TextView city;
        private final TextView offset;
        private final RadioButton selected;

        TimeZoneViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            city = (TextView) view.findViewById(R.id.tv_time_zone_city);
            offset = (TextView) view.findViewById(R.id.tv_time_zone_offset);
            selected = (RadioButton) view.findViewById(R.id.rb_time_zone_selected);
        }
    }
}
