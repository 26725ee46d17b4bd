/*
 * Lists the purchase variants for one VOD item and passes the chosen variant, together with the
 * item's title and kind, to the host activity. newInstance stores the variants, title and kind in
 * the arguments, and the adapter, toolbar title, metrics event and click forwarding all read them
 * back from there.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.VariantsAdapter;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.util.MetricsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which shows variants of purchase of product
 */
public class PurchaseVariantFragment extends ToolbarDialogFragment implements VariantsAdapter.VariantListener {

    private RecyclerView variantsList;
    private OnPurchaseSelectedListener listener;
    private VariantsAdapter adapter;

    public static PurchaseVariantFragment newInstance(@NonNull VodItem vodItem,
                                                      ArrayList<PaymentParameterIvi> variants) {
        Bundle args = new Bundle();
        // The variants are stored as a parcelable list and read back by onDone when the adapter is
        // built.
        args.putParcelableArrayList("extraPaymentOptions", variants);
        args.putString("extraTitle", vodItem.getTitle());
        args.putInt("extraKind", vodItem.getKind());
        PurchaseVariantFragment fragment = new PurchaseVariantFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_variant, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Metrics use the title and kind from the arguments, falling back to "" and -1 when they
        // are missing.
        MetricsTracker.sendIviPurchaseVariantsEvent(getActivity(), getExtraTitle(), getKind());
        variantsList = (RecyclerView) view.findViewById(R.id.purchase_variant);
        variantsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        variantsList.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement OnPurchaseSelectedListener; this is checked before the adapter,
        // which reports clicks to this fragment, is created.
        if (!OnPurchaseSelectedListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnPurchaseSelected");
        }
        listener = (OnPurchaseSelectedListener) getActivity();
        // onDone returns the variants list from the arguments, or null when there are no
        // arguments.
        adapter = new VariantsAdapter(onDone(), getResources(), this);
        variantsList.setAdapter(adapter);
    }

    private List<PaymentParameterIvi> onDone() {
        Bundle args = getArguments();
        // The key must match the one used in newInstance.
        return args == null ? null : args.<PaymentParameterIvi>getParcelableArrayList("extraPaymentOptions");
    }

    @Override
    public String getTitle() {
        return getExtraTitle();
    }

    private String getExtraTitle() {
        return getArguments() != null ? getArguments().getString("extraTitle", "") : "";
    }

    private int getKind() {
        // -1 marks a missing kind, both here and when there are no arguments.
        return getArguments() != null ? getArguments().getInt("extraKind", -1) : -1;
    }

    @Override
    public void onVariantClick(PaymentParameterIvi variant) {
        // Forwards the title and kind read from the arguments rather than any values taken from
        // the variant.
        listener.onVariantSelected(variant, getExtraTitle(), getKind());
    }

    /**
     * Items actions to be performed on selection
     */
    public interface OnPurchaseSelectedListener {
        void onVariantSelected(PaymentParameterIvi variant, final String itemTitle, final int itemKind);
    }
}
