/*
 * Shows the collections of one block as a grid on top of CatalogFragment. The BlockKey passed to
 * newInstance is read from the arguments to build a BlockCollectionPresenter in onActivityCreated.
 * createPresenter returns that same instance, so the base class's page requests reach it, and
 * onResume and onPause call its onPrevClick and onSeekEnd. Clicking a collection goes to the
 * presenter, and showItem opens CatalogActivity for the chosen collection.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.adapters.BaseListAdapter;
import com.talnemex.tele2.adapters.CollectionAdapter;
import com.talnemex.tele2.menu.ListItemView;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.presenter.BlockCollectionPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.loader.GlideImageLoader;

public class CollectionFragment extends CatalogFragment<CollectionIvi> {
    private BlockCollectionPresenter collectionPresenter;

    public static CollectionFragment newInstance(BlockKey blockKey){
        final Bundle args = new Bundle();
        args.putParcelable("extraBlockKey", blockKey);

        final CollectionFragment newFragment = new CollectionFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    protected BaseListAdapter<CollectionIvi> createAdapter() {
        // Starts with no items; the click handler reads collectionPresenter, which is assigned
        // after super.onActivityCreated has built this adapter.
        return new CollectionAdapter(null, new GlideImageLoader(Glide.with(CollectionFragment.this)), new CollectionAdapter.OnCollectionClickListener() {
            @Override
            public void onCollectionClick(View view, CollectionIvi item) {
                collectionPresenter.onItemSelected(item);
            }
        });
    }

    @Override
    protected int getColumnCount() {
        return getResources().getInteger(R.integer.collections_catalog_columns);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so the adapter and scroll listener exist; the presenter is set before
        // onResume hands it to the base class through createPresenter.
        super.onActivityCreated(savedInstanceState);
        final BlockKey blockKey = getBlockKey();
        MetricsTracker.sendIviCollectionCatalogEvent(getActivity());
        // Requires the BlockKey stored by newInstance, whose mIviAppVersion selects the component.
        collectionPresenter = new BlockCollectionPresenter(ComponentProvider.createContextIdComponent(getActivity(), blockKey.mIviAppVersion), this, blockKey, getActivity());
    }

    @Override
    protected ListItemView<CollectionIvi> createPresenter() {
        return collectionPresenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume has already installed this presenter as the base class's paging target.
        collectionPresenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        collectionPresenter.onSeekEnd();
    }

    @Override
    public void showItem(CollectionIvi element) {
        // Opens the catalog only while attached, because startActivity needs a host activity.
        if (isAdded()) {
            startActivity(CatalogActivity.catalogIntent(getBlockKey() , element.getId(), element.getTitle(), getActivity()));
        }
    }

    private BlockKey getBlockKey() {
        return getArguments() == null ? null : (BlockKey) getArguments().getParcelable("extraBlockKey");
    }

}
