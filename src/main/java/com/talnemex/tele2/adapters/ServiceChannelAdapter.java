/*
 * Shows a list of strings as channel titles: createItemHolder inflates a row and keeps its title
 * view in a ChannelViewHolder, and bindItem writes the string into that view.
 */
package com.talnemex.tele2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;

import java.util.List;

public class ServiceChannelAdapter extends BaseListAdapter<String> {

    public ServiceChannelAdapter(List<String> entities) {
        super(entities);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_service_available_channel, parent, false);
        return new ChannelViewHolder(itemView);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, String item) {
        ((ChannelViewHolder) holder).titleView.setText(item);
    }

    private class ChannelViewHolder extends BaseListAdapter.BaseViewHolder {

        private TextView titleView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up once here so binding does not search the row again.
            titleView = (TextView) itemView.findViewById(R.id.tv_channel_title);
        }

    }

}
