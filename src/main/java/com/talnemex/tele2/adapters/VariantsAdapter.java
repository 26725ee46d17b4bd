package com.talnemex.tele2.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;

import java.util.List;

/**
 * Purchase options of one item: rent or buy, with quality and price. A click reports the option.
 */
public class VariantsAdapter extends BaseListAdapter<PaymentParameterIvi> {

    public interface VariantListener {
        void onVariantClick(PaymentParameterIvi variant);
    }

    private final Resources resources;
    private final VariantListener listener;

    public VariantsAdapter(List<PaymentParameterIvi> variants, Resources resources, VariantListener listener) {
        super(variants);
        this.resources = resources;
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_variant, parent, false);
        return new VariantViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onVariantClick(getItem(position));
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder holder, PaymentParameterIvi variant) {
        final VariantViewHolder vh = (VariantViewHolder) holder;
        final String quality = variant.getQuality() == null ? "" : variant.getQuality();
        vh.title.setText(resources.getString(variant.isRent()
                ? R.string.variant_rent_title : R.string.variant_purchase_title, quality));
        vh.price.setText(resources.getString(R.string.variant_price, variant.getUserPrice()));
    }

    private static class VariantViewHolder extends BaseViewHolder {
        private final TextView title;
        private final TextView price;

        VariantViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            title = (TextView) view.findViewById(R.id.tv_variant_title);
            price = (TextView) view.findViewById(R.id.tv_variant_price);
        }
    }
}
