/*
 * Shows a filterable VOD catalog with a filter header. On a fresh start, onCreate places the
 * catalog list and the header fragment, both built from the same block key. onFilterValuesChanged
 * opens a FilterDialogFragment for one filter item. onFilterApplied hands the chosen item to the
 * header fragment, and onFiltersChanged passes a filter list to the catalog fragment.
 */
package com.talnemex.tele2.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.FilterDialogFragment;
import com.talnemex.tele2.fragments.FilterFragment;
import com.talnemex.tele2.fragments.VodCatalogFragment;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.util.MetricsTracker;

import java.util.List;

public class CatalogFilterActivity extends OrientationActivity implements VodCatalogFragment.ActionVodCatalog, FilterDialogFragment.OnFilterListener,
        FilterFragment.FilterListener {

    /**
     * Read from the "extraTitle" extra; used for the toolbar, the analytics screen name and the
     * IVI catalog events.
     */
    private String catalogTitle;


    /**
     * The title argument becomes the screen title. The catalogTitle argument is stored as the
     * showcase title and is read only for the cover-tap event in onVodItemSelected.
     */
    public static Intent createIntent(@NonNull Context context, BlockKey key, String title, String catalogTitle) {
        Intent intent = new Intent(context, CatalogFilterActivity.class);
        intent.putExtra("extraBlockKey", key);
        intent.putExtra("extraTitle", title);
        intent.putExtra("extraShowcaseTitle", catalogTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_filter);

        catalogTitle = getIntent().getStringExtra("extraTitle");

        MetricsTracker.getInstance().addVisibleFlowScreen2(catalogTitle);

        setToolbarTitle(catalogTitle);

        MetricsTracker.sendIviCatalogEvent(this, catalogTitle);

        setupToolbar();

        // Both fragments are created only on a fresh start; after recreation the restored ones are
        // kept.
        if (savedInstanceState == null) {
            BlockKey blockKey = getIntent().getParcelableExtra("extraBlockKey");
            replaceFragment(R.id.catalog_container,
                    VodCatalogFragment.newInstance(blockKey, true, false),
                    getString(R.string.frag_tag_vod_catalog));
            replaceFragment(R.id.toolbar_container, FilterFragment.newInstance(blockKey), getString(R.string.frag_tag_catalog_filter_header));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: //arrow from menuItem to close activity
                onBackPressed();
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_catalog, menu);
        return true;
    }

    @Override
    public void onFilterValuesChanged(FilterItemImpl filterItem, int[] selected) {
        // The dialog gets the filter item and the currently selected indices, and is shown under
        // its own tag.
        FilterDialogFragment.newInstance(filterItem, selected).show(getFragmentManager(),
                getString(R.string.frag_tag_catalog_filter));
    }

    @Override
    public void onFilterApplied(FilterItemImpl item) {
        // The header is found by the tag given in onCreate, and the filtered event is sent only
        // when that fragment exists.
        Fragment fragment = getFragmentManager().findFragmentByTag(getString(R.string.frag_tag_catalog_filter_header));
        if(fragment instanceof FilterFragment){
            MetricsTracker.sendIviCatalogFilteredEvent(this, catalogTitle);
            ((FilterFragment)fragment).onFilterSelected(item);
        }
    }

    @Override
    public void onFiltersChanged(List<FilterItemImpl> items) {
        // The catalog is found by container id, so the filter list is dropped if the container
        // holds any other fragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.catalog_container);
        if(fragment instanceof VodCatalogFragment){
            ((VodCatalogFragment)fragment).applyFilter(items);
        }
    }

    @Override
    public void onVodItemSelected(VodItem item, VodItemInfo info, boolean isIVI) {
        // The event is sent only for non-IVI items. The showcase title becomes an empty string
        // when the intent or the extra is missing.
        if(!isIVI) MetricsTracker.sendCatalogCoverTapEvent(this, Strings.nullToEmpty(getIntent() != null ? getIntent().getStringExtra("extraShowcaseTitle") : ""));
        startActivity(VideoDetailActivity.createIntent(this, info));
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return catalogTitle;
    }

    @Override
    public void onBackPressed() {
        // More than two back-stack entries means something sits above the base screens, so one
        // entry is popped; otherwise the activity finishes. For example, 3 entries leaves 2 and
        // the screen stays, while 2 entries closes it.
        if(getFragmentManager().getBackStackEntryCount() > 2){
            getFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }
}
