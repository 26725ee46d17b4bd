/*
 * Runs a live search in which every text change in the toolbar SearchView goes to a
 * SearchPresenter built with this activity as its view. The presenter answers through the
 * BlocksView methods, which toggle a loader, an empty label or the result blocks in a vertical
 * RecyclerView. Taps on results open video details or a channel, logging the current query for
 * analytics. The presenter is told of onPause and onResume through onSeekEnd and onPrevClick. The
 * search view exists only after onCreateOptionsMenu has run.
 */
package com.talnemex.tele2.activities;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.BlockAdapter;
import com.talnemex.tele2.fragments.FeedbackFragment;
import com.talnemex.tele2.fragments.RateAppFragment;
import com.talnemex.tele2.menu.BlocksScreen;
import com.talnemex.tele2.menu.SettingsView;
import com.talnemex.tele2.menu.SimpleQueryTextListener;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.presenter.SearchPresenter;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.FragmentRefresher;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.TypefacesUtils;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.view.CustomLoader;

import java.util.List;

public class SearchActivity extends AuthBaseActivity implements BlockAdapter.BlockClickListener,
        SettingsView, BlocksScreen.BlocksView {
    public static final String logTag = BradburyLogger.makeLogTag(SearchActivity.class);

    private RecyclerView resultsList;
    private TextView emptyLabel;
    private View contentContainer;
    private CustomLoader loader;

    private BlockAdapter resultsAdapter;
    /**
     * Typed by its interface; all calls in this activity go through onBlockSelected,
     * findBlockIndex, onSeekEnd and onPrevClick.
     */
    private BlocksScreen.BlockClickListener presenter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        MetricsTracker.sendSearchDialogOpenEvent(this);

        MetricsTracker.getInstance().addVisibleFlowScreen2(getAnalyticsScreenName());
        setupToolbar();

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ico_back_white);

        resultsList = (RecyclerView) findViewById(R.id.rv_searched_block);
        emptyLabel = (TextView) findViewById(R.id.tv_empty_label);
        contentContainer = findViewById(R.id.fl_search_content);
        loader = (CustomLoader) findViewById(R.id.loader);

        resultsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultsAdapter = new BlockAdapter(new GlideImageLoader(Glide.with(this)), this);
        resultsList.setAdapter(resultsAdapter);

        // This activity is passed twice, and the middle argument is a component built with the
        // default app version.
        presenter = new SearchPresenter(this, ComponentProvider
                .createContextIdComponent(this, VodParamUtils.getDefaultAppVersion(getApplication())), this);

        setOutsideClickListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The maximum width lets the field span the whole toolbar, and the calls after it open it
        // already expanded, with no tap needed.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_title));
        searchView.onActionViewExpanded();
        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);

        Typeface typeface = TypefacesUtils.getTypeface(getString(R.string.font_Tele2DisplaySerifSHORT_Regular));
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Every text change is passed on, not only submitted queries, so clearing the field also
        // reaches the presenter.
        searchView.setOnQueryTextListener(new SimpleQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                presenter.onBlockSelected(query);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: //arrow from menuItem to close activity
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void hideBlocks() {
        // Shows the loader over the content container.
        loader.show(contentContainer);
    }

    @Override
    public void showBlocks() {
        loader.hide(contentContainer);
    }

    @Override
    public void showBlocksEmpty() {
        // An empty result clears the list and shows the empty label.
        resultsAdapter.clear();
        setEmptyLabelVisible(true);
    }

    @Override
    public void showBlocksLoading() {
        // While loading, the old results are cleared but the empty label stays hidden, so "nothing
        // found" does not flash.
        resultsAdapter.clear();
        setEmptyLabelVisible(false);
    }

    @Override
    public void showBlockList(List<BlockAbstract> blocks) {
        resultsAdapter.setItems(blocks);
        // An empty list still shows the empty label.
        setEmptyLabelVisible(blocks.isEmpty());
    }

    private void setEmptyLabelVisible(boolean isEmpty) {
        emptyLabel.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVodSelected(VodItem item, BlockAbstract block) {
        MetricsTracker.sendSearchCoverTapEvent(this, getQueryText());

        // The presenter lookup by item id returns -1 when nothing is found, and the app version is
        // then derived from the block.
        int appVersion = presenter.findBlockIndex(item.getId());
        if (appVersion == -1) {
            appVersion = VodParamUtils.getAppVersionFromBlock(block, getResources());
        }
        // The content id is narrowed to int. Kind 1 maps to type 1 and any other kind to type 2.
        startActivity(VideoDetailActivity.createIntent(this, new VodItemInfo.Builder()
                .appVersion(appVersion)
                .contentId((int) item.getId())
                .paidTypes(VodParamUtils.getPaidTypes(block))
                .type(item.getKind() == 1 ? 1 : 2)
                .build()
        ));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 can lead to the rate-app dialog; all other codes go to the
        // superclass.
        if (requestCode == 1000) {
            if (ViewAnimatorUtils.shouldShowRateApp(this, data)) {
                showDialog(RateAppFragment.showOption(Strings.nullToEmpty(data.getStringExtra("extraPlayerType"))),
                        getString(R.string.frag_tag_rate_app));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFeedbackClick() {
        hideDialogs();
        // Unlike onSettingsRetry, the back stack is not popped before feedback is shown.
        showFragment(FeedbackFragment.newInstance(),getString(R.string.frag_tag_feedback));
    }

    @Override
    public void onSettingsRetry() {
        hideDialogs();
        getFragmentManager().popBackStack();
        MetricsTracker.sendRateAppEvent(this);
        ChannelNavigator.openStore(this);
    }

    @Override
    public void onOutsideTap(View view, MotionEvent event) {
        onBackPressed();
    }

    @Override
    public void onChannelSelected(ChannelItem item) {
        MetricsTracker.sendSearchChannelTapEvent(this, getQueryText());
        // Without a stored number onError runs instead of opening the channel, though the tap
        // event has already been sent.
        if (AppPreferences.hasMsisdn(this)) {
            ChannelNavigator.openChannel(this, item.getId());
        } else {
            onError();
        }
    }

    private String getQueryText() {
        // Needs onCreateOptionsMenu to have set searchView. A null or empty query is reported as
        // an empty string.
        CharSequence query = searchView.getQuery();
        return !TextUtils.isEmpty(query) ? query.toString() : "";
    }

    @Override
    public void showRetry() {
        SnackbarUtils.showReEntryMessage(findViewById(R.id.rl_search_main_container));
    }

    @Override
    public void onRetryAction() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter is notified on every pause and resume.
        presenter.onSeekEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onPrevClick();
        // The null check covers a resume before the menu, and so the search view, has been
        // created. Clearing focus keeps the field from grabbing input on return.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        // A fixed screen name, unlike the title-based names of the catalog screens.
        return "Поиск";
    }

    @Override
    public void onBackPressed() {
        // Same flow as the catalog screen, except that the dialog's entry is popped with the
        // asynchronous popBackStack. The entry count checked afterwards therefore still includes
        // that entry.
        if (!onRendererReady()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (isInfoDialogVisible() || isDialogVisible()) {
                FragmentRefresher.refreshFragment(getCurrentDialogFragment());
                hideDialogs();
                fragmentManager.popBackStack();
            } else {
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    super.onBackPressed();
                }
            }
            if (fragmentManager.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }
}
