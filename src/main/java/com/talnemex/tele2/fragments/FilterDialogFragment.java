/*
 * Dialog that lists filter options in a RecyclerView and reports the chosen FilterItemImpl to the
 * host activity through OnFilterListener. The initial selection and the category ids come from the
 * arguments; onResume asks FilterPresenter for the options with them, and showItems fills the
 * adapter and re-marks the selection. When R.bool.isPhone is true, OK and Cancel buttons are shown
 * and the choice is delivered only on OK. Otherwise applyFilter delivers the choice and dismisses
 * the dialog at once.
 */
package com.talnemex.tele2.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.FilterAdapter;
import com.talnemex.tele2.menu.FilterView;
import com.talnemex.tele2.menu.ItemListView;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.presenter.FilterPresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.List;

public class FilterDialogFragment extends DialogFragment
        implements View.OnClickListener, FilterView, ItemListView<FilterItemImpl> {
    private static final String LOG_TAG    = FilterDialogFragment.class.getSimpleName();
    private OnFilterListener listener;
    private FilterAdapter adapter;
    private static final String EXTRA_FILTER  = "extraFilter";
    private static final String EXTRA_CAT_IDS = "extraCategoryIds";

    /**
     * Current choice; it starts from the arguments, is replaced by applyFilter, and is what OK
     * sends.
     */
    private FilterItemImpl selectedFilter;

    public interface OnFilterListener{
        void onFilterApplied(FilterItemImpl filteritem);
    }

    private FilterPresenter presenter;

    public static FilterDialogFragment newInstance(final FilterItemImpl selectedFilter, final int[] categoryIds){
        final FilterDialogFragment contentFilterFragment = new FilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_FILTER, selectedFilter);
        bundle.putIntArray(EXTRA_CAT_IDS, categoryIds);
        contentFilterFragment.setArguments(bundle);
        return contentFilterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Re-read from the arguments on every onCreate; savedInstanceState is not used, so a
            // choice made through applyFilter is not restored from it.
            selectedFilter = (FilterItemImpl) args.getParcelable(EXTRA_FILTER);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The window feature must be requested before content is added, so it is done before
        // inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.fragment_content_filter, container, false);
        adapter = new FilterAdapter(this);
        final RecyclerView rv = (RecyclerView) view.findViewById(R.id.contentfilter_view);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);

        final FrameLayout dialogButtonsPanel = (FrameLayout) view.findViewById(R.id.fl_choose_container);
        // The OK/Cancel panel exists only on phones; elsewhere applyFilter delivers the choice
        // itself.
        dialogButtonsPanel.setVisibility(getResources().getBoolean(R.bool.isPhone) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement OnFilterListener, because applyFilter and onClick call it
        // without a null check.
        if (!OnFilterListener.class.isInstance(getActivity()))
            throw new IllegalArgumentException(" Activity must implement OnCatalogFilter");
        listener = (OnFilterListener) getActivity();
        presenter = new FilterPresenter(ComponentProvider.createContextIdComponent(getActivity(), VodParamUtils.getDefaultAppVersion(getActivity())) ,this, getResources());
    }

    @Override
    public void applyFilter(FilterItemImpl filterItem, int[] categories) {
        this.selectedFilter = filterItem;
        adapter.setSelectedFilter(selectedFilter);
        // Off phones there are no buttons, so the choice is delivered and the dialog closed right
        // away; on phones it is only stored until OK is pressed.
        if (!getResources().getBoolean(R.bool.isPhone)) {
            listener.onFilterApplied(filterItem);
            dismiss();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        presenter.onPrevClick();
        // Falls back to {15, 14} only when the arguments are missing; a null array stored in the
        // arguments is passed on as null.
        int [] catIds = getArguments() != null ? getArguments().getIntArray(EXTRA_CAT_IDS) : new int[]{15, 14};
        presenter.selectFilter(selectedFilter, catIds);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    @Override
    public void showItems(final List<FilterItemImpl> newData) {
        BradburyLogger.logDebug(LOG_TAG, "swapData: " + newData);
        adapter.setItems(newData);
        // Re-applies the selection after replacing the items so the chosen entry stays marked.
        adapter.setSelectedFilter(selectedFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Sends the current selection, which is still the one from the arguments (possibly
                // null) if nothing was chosen.
                listener.onFilterApplied(selectedFilter);
                break;
            case R.id.tv_cancel:
                break;
        }
        // Every click dismisses the dialog; Cancel sends nothing.
        dismiss();
    }
}
