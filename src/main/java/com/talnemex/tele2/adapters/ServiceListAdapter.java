package com.talnemex.tele2.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ServiceItemListener;
import com.talnemex.tele2.models.app.ServiceItem;

/**
 * Services with title, status and short description. A click reports the service.
 */
public class ServiceListAdapter extends BaseListAdapter<ServiceItem> {

    private final ServiceItemListener listener;

    public ServiceListAdapter(ServiceItemListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_service, parent, false);
        return new ServiceViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onServiceClick(getItem(position));
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder holder, ServiceItem service) {
        final ServiceViewHolder vh = (ServiceViewHolder) holder;
        vh.title.setText(service.getTitle());
        final String status = service.getStatusLabel();
        vh.status.setText(status);
        vh.status.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        vh.description.setText(service.getShortDescription());
    }

    private static class ServiceViewHolder extends BaseViewHolder {
        private final TextView title;
        private final TextView status;
        private final TextView description;

        ServiceViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            title = (TextView) view.findViewById(R.id.tv_service_title);
            status = (TextView) view.findViewById(R.id.tv_service_status);
            description = (TextView) view.findViewById(R.id.tv_service_description);
        }
    }
}
