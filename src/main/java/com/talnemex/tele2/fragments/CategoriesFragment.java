/*
 * Hosts one content screen, identified by the screen id given to newInstance, as a vertical list
 * of blocks. A MainScreenPresenter created in onActivityCreated loads the page and drives this
 * fragment through the view interfaces it implements. showPage fills the CategoriesAdapter,
 * addBlock and removeBlock edit it, and the show* methods either open other activities or pass
 * events to the host activity's ScreenListener. Clicks from the adapter come back through the
 * CategoryListener methods, which share one 500 ms click throttle. Auto-scrolling pagers that
 * blocks create are tracked weakly and are paused, resumed and released along with the fragment's
 * lifecycle.
 */
package com.talnemex.tele2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.activities.CatalogFilterActivity;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.adapters.CategoriesAdapter;
import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.menu.CollectionView;
import com.talnemex.tele2.menu.PageView;
import com.talnemex.tele2.menu.PagedCollectionView;
import com.talnemex.tele2.menu.ReloadView;
import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.CatalogButtonBlock;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.SectionCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.presenter.MainScreenPresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.view.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CategoriesFragment extends BaseFragment
        implements CategoriesAdapter.CategoryListener, PagedCollectionView, PageView, Refreshable {
    private static final String TAG = BradburyLogger.makeLogTag(CategoriesFragment.class);

    private RecyclerView groupsList;
    private View loadingIndicator;
    /**
     * Null until onActivityCreated; isPageEmpty treats that state as an empty page.
     */
    private CategoriesAdapter adapter;
    private ScreenListener listener;
    /**
     * Created in onActivityCreated, so callbacks that use it without a null check, such as
     * onResume, onPause and refresh, depend on that having run first; getCurrentScreen checks for
     * null.
     */
    private CollectionView presenter;
    /**
     * Holds weak references, so this list does not keep pagers alive by itself. Entries whose
     * pager has been collected are skipped, and the list is emptied only in onDestroyView. The
     * initial capacity of 10 is not a limit.
     */
    private ArrayList<WeakReference<InfiniteViewPager>> viewPagers = new ArrayList<>(10);

    /**
     * Starts at creation time, not zero, so isClickThrottled also ignores clicks that come within
     * 500 ms of the fragment being created.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Create instance of categories fragment. Do it instead of default constructor.
     */
    public static CategoriesFragment newInstance(@NonNull String idScreen) {
        // TextUtils.isEmpty is true for both null and "", so either is rejected here regardless of
        // the @NonNull annotation.
        if (TextUtils.isEmpty(idScreen)) {
            throw new IllegalArgumentException(" idScreen can't be empty ");
        }
        Bundle args = new Bundle();
        // The "extraIdScreen" key is read back in onActivityCreated for the presenter and in
        // getLogId.
        args.putString("extraIdScreen", idScreen);
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupsList = (RecyclerView) view.findViewById(R.id.groups);
        loadingIndicator = view.findViewById(R.id.pb_loading_indicator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both interfaces are checked up front, so a wrong host fails as soon as the activity
        // exists rather than on the first callback; only ScreenListener is kept in a field.
        if (!ScreenListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnPatternScreen");
        }
        if (!ReloadView.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnNetworkShowError");
        }
        listener = (ScreenListener) getActivity();
        // Arguments are absent if the fragment was built without newInstance; in that case the
        // presenter receives a null screen id.
        final String idScreen = getArguments() == null ? null : getArguments().getString("extraIdScreen");
        // The fragment is passed both to the constructor and to setListener, so the adapter's
        // block, banner, item and channel clicks and its created pagers all come back to this
        // class.
        adapter = new CategoriesAdapter(new GlideImageLoader(Glide.with(getActivity())), this);
        adapter.setListener(this);
        groupsList.setAdapter(adapter);
        groupsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The app version read from the activity selects the context-id components handed to the
        // presenter; click handlers compute a version per block instead.
        int appVersion = VodParamUtils.getDefaultAppVersion(getActivity());
        presenter = new MainScreenPresenter(
                ComponentProvider.createContextIdComponent(getActivity(), appVersion),
                ComponentProvider.createContextIdHolder(getActivity(), appVersion),
                this, idScreen, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the presenter gets onPrevClick, then onStart, and then tracked pagers
        // restart the scrolling that onPause stopped.
        presenter.onPrevClick();
        presenter.onStart();
        resumeViewPagers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the presenter's onSeekEnd is called and pager scrolling is stopped
        // while the fragment is not in the foreground.
        presenter.onSeekEnd();
        pauseViewPagers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every pager that is still reachable is released, then the list is cleared; pagers for a
        // new view register again through onPagerCreated.
        for (WeakReference<InfiniteViewPager> pagerWeakReference : viewPagers) {
            final InfiniteViewPager pager = pagerWeakReference.get();
            if (pager != null) {
                pager.release();
            }
        }
        viewPagers.clear();
    }

    /**
     * Stops scrolling on each tracked pager that has not been collected.
     */
    public void pauseViewPagers() {
        for (WeakReference<InfiniteViewPager> pagerWeakReference : viewPagers) {
            final InfiniteViewPager pager = pagerWeakReference.get();
            if (pager != null) {
                pager.pauseScrolling();
            }
        }
    }

    public void resumeViewPagers() {
        for (WeakReference<InfiniteViewPager> pagerWeakReference : viewPagers) {
            final InfiniteViewPager pager = pagerWeakReference.get();
            if (pager != null) {
                pager.resumeScrolling();
            }
        }
    }


    @Override
    public void refresh() {
        presenter.refreshPage();
    }

    @Override
    public void showProgress() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void addBlock(BlockAbstract block) {
        adapter.addBlock(block);
    }

    @Override
    public void hideEmptyState() {
    }

    @Override
    public void showEmptyState() {
        // An empty page is reported to the host as an error rather than being shown here.
        listener.onError();
    }

    @Override
    public boolean isPageEmpty() {
        // Also true before onActivityCreated, when no adapter exists yet.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void showPage(PageScreen page) {
        // The adapter's blocks are replaced with the page's blocks before the host is told that
        // the screen has loaded.
        adapter.setItems(page.getBlocks());
        listener.onScreenLoaded(page);
    }

    @Override
    public void onBlockClick(BlockAbstract blockClicked) {
        // Throttled clicks are dropped; for accepted clicks the presenter decides what the block
        // opens.
        if (!isClickThrottled()) {
            presenter.onItemSelected(blockClicked);
        }
    }

    @Override
    public void onIviBannerClick(BlockAbstract block, BannerInfoIvi bannerInfo) {
        if (!isClickThrottled()) {
            // isAdded guards the later getActivity and getResources calls, which need an attached
            // fragment; when detached, the click is only logged.
            if (isAdded()) {
                PageScreen currentPage = presenter.getCurrentPage();
                if (currentPage != null) {
                    MetricsTracker.sendBannerTapEvent(getActivity(), currentPage.getTitle());
                }
                // The app version comes from the clicked block rather than from the activity.
                int appVersion = VodParamUtils.getAppVersionFromBlock(block, getResources());
                // Films map to content type 1 and serials to type 2. A banner that is neither but
                // is a concrete selection opens the catalog for that selection using the block
                // key; anything else is logged and ignored.
                if (bannerInfo.isFilm() || bannerInfo.isSerial()) {
                    final VodItemInfo vodItemInfo = new VodItemInfo.Builder()
                            .appVersion(appVersion)
                            .contentId(bannerInfo.getId())
                            .type(bannerInfo.isFilm() ? 1 : 2)
                            .build();
                    startActivity(VideoDetailActivity.createIntent(getActivity(), vodItemInfo));
                } else if (bannerInfo.isConcreteSelection()) {
                    startActivity(CatalogActivity.catalogIntent(
                            block.getBlockKey(), bannerInfo.getId(), bannerInfo.getTitle(), getActivity()));
                } else {
                    BradburyLogger.logWarning(TAG, " Missing click: " + bannerInfo);
                }
            } else {
                BradburyLogger.logWarning(TAG, " Missing click because isAdded false ");
            }
        }
    }

    @Override
    public void onBradburyBannerClick(BlockAbstract blockClicked, BannerInfoBradbury bannerInfo) {
        if (!isClickThrottled()) {
            if (isAdded()) {
                PageScreen currentPage = presenter.getCurrentPage();
                if (currentPage != null) {
                    MetricsTracker.sendBannerTapEvent(getActivity(), currentPage.getTitle());
                }
                int appVersion = VodParamUtils.getAppVersionFromBlock(blockClicked, getResources());
                // The item info is built before the branch but is used only for films and serials;
                // its type is 1 for films and 2 otherwise.
                final VodItemInfo vodItemInfo = new VodItemInfo.Builder()
                        .appVersion(appVersion)
                        .contentId(bannerInfo.getIdContent())
                        .type(bannerInfo.isFilm() ? 1 : 2)
                        .build();
                // Live banners open the channel using the content id converted to a string;
                // banners that are not film, serial or live fall back to opening their link.
                if (bannerInfo.isFilm() || bannerInfo.isSerial()) {
                    startActivity(VideoDetailActivity.createIntent(getActivity(), vodItemInfo));
                } else if (bannerInfo.isLive()) {
                    ChannelNavigator.openChannel(getActivity(), String.valueOf(bannerInfo.getIdContent()));
                } else {
                    ChannelNavigator.openLink(bannerInfo.getLink(), getActivity());
                }
            } else {
                BradburyLogger.logWarning(TAG, " Missing click because isAdded false ");
            }
        }
    }

    @Override
    public void onVodItemClick(CollectionBlock<VodItem> blockClicked, VodItem itemClicked) {
        if (!isClickThrottled()) {
            if (isAdded()) {
                PageScreen currentPage = presenter.getCurrentPage();
                if (currentPage != null) {
                    MetricsTracker.sendShowcaseCoverTapEvent(getActivity(), currentPage.getTitle());
                }
                int appVersion = VodParamUtils.getAppVersionFromBlock(blockClicked, getResources());
                // The item id is cast to int for the content id, and paid types come from the
                // block. The type is 1 when kind is 1 and 2 for any other kind, so kind 3 gives
                // type 2.
                final VodItemInfo vodItemInfo = new VodItemInfo.Builder()
                        .appVersion(appVersion)
                        .contentId((int) itemClicked.getId())
                        .paidTypes(VodParamUtils.getPaidTypes(blockClicked))
                        .type(itemClicked.getKind() == 1 ? 1 : 2)
                        .build();
                startActivity(VideoDetailActivity.createIntent(getActivity(), vodItemInfo));
            } else {
                BradburyLogger.logWarning(TAG, " Missing click because isAdded false ");
            }
        }
    }

    @Override
    public void showSectionCollection(SectionCollectionBlock block) {
        if (isAdded()) {
            startActivity(CatalogActivity.collectionsIntent(block.getBlockKey(), block.getTitle(), getActivity()));
        }
    }

    @Override
    public void showVodCollection(VodCollectionBlock block) {
        if (isAdded()) {
            final Intent intent;
            // Selection blocks open a selection list. Other VOD blocks open the filtered catalog,
            // passing the current page title as the screen name, or "" when no page is loaded.
            if (block.isSelectionBlock()) {
                intent = CatalogActivity.vodSelectionIntent(block.getBlockKey(), block.getTitle(), getActivity());
            } else {
                final PageScreen currentPage = presenter.getCurrentPage();
                String screenName = currentPage != null ? currentPage.getTitle() : "";
                intent = CatalogFilterActivity.createIntent(getActivity(), block.getBlockKey(),
                        block.getCatalogTitle(), screenName);
            }
            startActivity(intent);
        }
    }

    @Override
    public void showCatalogButton(CatalogButtonBlock block) {
        if (isAdded()) {
            final PageScreen currentPage = presenter.getCurrentPage();
            // Uses the same screen-name fallback as showVodCollection.
            String screenName = currentPage != null ? currentPage.getTitle() : "";
            startActivity(CatalogFilterActivity.createIntent(getActivity(), block.getBlockKey(),
                    block.getCatalogTitle(), screenName));
        }
    }

    @Override
    public void showLiveCollection(LiveCollectionBlock block) {
        if (isAdded()) {
            startActivity(CatalogActivity.liveIntent(block.getTitle(), getActivity()));
        }
    }

    @Override
    public void showOption(String option) {
        listener.onOptionSelected(option);
    }

    @Override
    public void showSection(String idScreen) {
        listener.onSectionSelected(idScreen);
    }

    @Override
    public void showPageError(String identifier, Throwable throwable) {
        listener.onScreenError(identifier, throwable);
    }

    @Override
    public void onChannelClick(ChannelItem channel) {
        if (!isClickThrottled()) {
            // Passes the channel id to presenter.showTitle, the same call that loadScreen makes
            // with a screen uid.
            presenter.showTitle(channel.getId());
        }
    }

    @Override
    public void removeBlock(BlockAbstract block) {
        adapter.removeBlock(block);
    }

    @Override
    protected CharSequence getLogId() {
        // The screen id is exposed as a log id only when the debug-build check passes; otherwise
        // the result is null.
        return BradburyLogger.isDebugGradleBuildEnable() ? getArguments().getString("extraIdScreen") : null;
    }

    @Nullable
    public PageScreen getCurrentScreen() {
        // Null before onActivityCreated, or while the presenter has no current page.
        return presenter != null ? presenter.getCurrentPage() : null;
    }

    public void loadScreen(String screenUid) {
        this.presenter.showTitle(screenUid);
    }

    /**
     * Callbacks the host activity must implement; onActivityCreated enforces this.
     */
    public interface ScreenListener {
        void onScreenLoaded(PageScreen screen);

        void onScreenIndent(String identifier, Indent indent);

        void onScreenError(String identifier, Throwable throwable);

        void onOptionSelected(String option);

        void onSectionSelected(String section);

        void onError();
    }

    @Override
    public void showCollectionItems(int count, int offset, CollectionBlock<VodItem> block,
                                    VodAdapter<VodItem> adapter) {
        // Passes the count, offset, block and target VodAdapter on to the presenter.
        presenter.showCollectionPage(count, offset, block, adapter);
    }

    @Override
    public void showPagedItems(int count, int offset, VodAdapter<VodItem> adapter) {
    }

    @Override
    public void showPageIndent(String pageId, Indent indent) {
        // Ignores reports from the presenter that arrive after the view is destroyed or the
        // fragment is detached.
        if (getView() == null || !isAdded()) {
            return;
        }
        listener.onScreenIndent(pageId, indent);
    }

    @Override
    public void showSubsection(String uri) {
        View v = getView();
        if (v == null || !isAdded()) {
            return;
        }
        // The uri is shown as a snackbar message on the fragment's root view.
        SnackbarUtils.showMessage(v, uri);
    }

    // Ignores clicks that come within 500 ms of the last accepted one.
    private boolean isClickThrottled() {
        // Example: a click at t=1000 ms is accepted. A click at 1300 is throttled (300 < 500) and
        // leaves lastClickTime at 1000, so a click at 1600 is accepted (600) and moves it to 1600.
        // Throttled clicks do not extend the window.
        boolean result = System.currentTimeMillis() - lastClickTime < 500;
        if (!result) {
            lastClickTime = System.currentTimeMillis();
        }
        return result;
    }

    @Override
    public void onPagerCreated(InfiniteViewPager pager) {
        if (pager != null) {
            // A new pager starts scrolling at once and is tracked for pause, resume and release; a
            // null pager is ignored.
            pager.resumeScrolling();
            viewPagers.add(new WeakReference<>(pager));
        }
    }
}
