/*
 * Shows a grid of VOD items from a block, handing a VodCatalogPresenter the block key, filter flag
 * and selection mode taken from the fragment arguments. The presenter is built in
 * onActivityCreated. Item clicks go from the adapter to the presenter, which calls showItem back;
 * showItem builds a VodItemInfo and passes it, with the item, to the host activity as
 * ActionVodCatalog. Filters applied from outside go straight to the presenter, and onResume and
 * onPause call its onPrevClick and onSeekEnd.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.BaseListAdapter;
import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.menu.ListItemView;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.presenter.VodCatalogPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;

import java.util.List;

public class VodCatalogFragment extends CatalogFragment<VodItem> {
    private ActionVodCatalog actionListener;
    private VodCatalogPresenter presenter2;

    public interface ActionVodCatalog {
        void onVodItemSelected(VodItem mCurrentItem, VodItemInfo itemInfo, boolean isSelection);
    }

    public static VodCatalogFragment newInstance(BlockKey blockKey) {
        // Plain catalog with no filter and no selection mode.
        return newInstance(blockKey, false, false);
    }

    public static VodCatalogFragment newInstance(BlockKey blockKey, boolean showFilter, boolean isSelection) {
        Bundle args = new Bundle();
        args.putParcelable("extraBlockKey", blockKey);
        args.putBoolean("extraWithFilter", showFilter);
        args.putBoolean("extraSelection", isSelection);
        VodCatalogFragment fragment = new VodCatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static VodCatalogFragment newSelectionInstance(BlockKey blockKey, int currentMovieId) {
        Bundle args = new Bundle();
        args.putParcelable("extraBlockKey", blockKey);
        args.putBoolean("extraWithFilter", false);
        args.putBoolean("extraSelection", true);
        // Only this factory stores a selection id; fragments from the other factories read the
        // default -1.
        args.putInt("extraSelectionId", currentMovieId);
        VodCatalogFragment fragment = new VodCatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseListAdapter<VodItem> createAdapter() {
        return new VodAdapter<>(null,
                new GlideImageLoader(Glide.with(this)),
                new VodAdapter.VodClickListener() {
                    @Override
                    public void onItemClick(View itemView, VodItem item) {
                        // presenter2 is read when the click happens, not when the adapter is
                        // created.
                        presenter2.onItemSelected(item);
                    }
                });
    }

    @Override
    protected int getColumnCount() {
        return getResources().getInteger(R.integer.vod_catalog_columns);
    }

    @Override
    protected ListItemView<VodItem> createPresenter() {
        // Returns the field as it stands, which is null until onActivityCreated runs.
        return presenter2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException, not the IllegalArgumentException used by the auth screens,
        // when the host lacks the callback.
        if (!(getActivity() instanceof ActionVodCatalog)) {
            throw new ClassCastException(" Activity must implements ActionVodCatalog");
        }
        actionListener = (ActionVodCatalog) getActivity();

        BlockKey key = getBlockKey();
        boolean hasFilter = hasFilter();
        boolean isSelection = isSelection();
        int selectionId = getSelectionId();
        // The component is built from the block key's app version, so this step reads the block
        // key argument.
        presenter2 = new VodCatalogPresenter(
                ComponentProvider.createContextIdComponent(getActivity(), key.mIviAppVersion),
                this, key, getActivity(), isSelection, selectionId, hasFilter);
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter2.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter2.onSeekEnd();
    }

    @Override
    public void showItem(VodItem currentItem) {
        // Skipped while the fragment is not added, so nothing is sent to the activity then.
        if (isAdded()) {
            BlockKey blockKey = getBlockKey();
            // Kind 1 maps to type 1 and every other kind to type 2, so kind 0 gives 2; the id is
            // cast to int, and without a block key an empty paid-types array is sent.
            VodItemInfo itemInfo = new VodItemInfo.Builder()
                    .appVersion(VodParamUtils.getIviAppVersion(blockKey))
                    .contentId((int) currentItem.getId())
                    .type(currentItem.getKind() == 1 ? 1 : 2)
                    .paidTypes(blockKey != null ? blockKey.paidTypes : new String[]{})
                    .build();
            actionListener.onVodItemSelected(currentItem, itemInfo, isSelection());
        }
    }

    public void applyFilter(List<FilterItemImpl> appliedFilters) {
        presenter2.applyFilters(appliedFilters);
    }

    private BlockKey getBlockKey() {
        // Null both when there are no arguments and when the key is absent.
        return getArguments() == null ? null : (BlockKey) getArguments().getParcelable("extraBlockKey");
    }

    private boolean hasFilter() {
        return getArguments() != null && getArguments().getBoolean("extraWithFilter", false);
    }

    private boolean isSelection() {
        return getArguments() != null && getArguments().getBoolean("extraSelection", false);
    }

    private int getSelectionId() {
        // -1 means no selection id, as for any fragment made by newInstance.
        return getArguments() != null ? getArguments().getInt("extraSelectionId", -1) : -1;
    }
}
