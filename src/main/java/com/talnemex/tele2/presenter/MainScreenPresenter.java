/*
 * Presents one content page, identified by a screen id, and fills its blocks with data for a
 * PageView. On first start it loads the PageScreen from the ContentRepository and gives every
 * empty block placeholder items so the layout can render at once. It then subscribes a separate Rx
 * pipeline per block type, and each pipeline swaps repository data into its block before a
 * subscriber adds the block to the view or removes it. Live blocks (channel collections and
 * recommended lives) can be reloaded alone through onStart or refreshPage once a page is shown.
 * Paged VOD lists and channel taps each run their own pipelines; a tap checks payment status
 * through the ServiceRepository before the view navigates.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.menu.CollectionView;
import com.talnemex.tele2.menu.PageView;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.BradburyBannerBlock;
import com.talnemex.tele2.models.app.CatalogButtonBlock;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.ChannelPaymentHolder;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.FirstRecommendedBlock;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.IviBannerBlock;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.RecommendedLiveBlock;
import com.talnemex.tele2.models.app.RecommendedLiveBlocks;
import com.talnemex.tele2.models.app.RecommendedTele2Block;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.SectionCollectionBlock;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.SingleItemBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.PageLoader;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Acts both as the page's presenter and as the CollectionView callback target, so the view reports
 * selections, paging requests and channel taps back here.
 */
public class MainScreenPresenter extends BasePresenter
        implements CollectionView<BlockAbstract> {
    /**
     * Tag passed to BradburyLogger for every debug line written by this presenter.
     */
    private static final String logTag = BradburyLogger.makeLogTag(MainScreenPresenter.class);
    private final ContentRepository groupRepository;
    private final ServiceRepository serviceRepositories;

    private final PageView collectionView;
    private final Context appContext;
    private final Resources resources;

    /**
     * Id of the page to load; used both to fetch the PageScreen and to build each block's
     * BlockKey.
     */
    private final String screenId;

    /**
     * Placeholder counts read once from integer resources; fakeTapeCount also serves as the page
     * size of PageLoaders created for endless blocks.
     */
    private final int fakeTapeCount;
    private final int fakeGridCount;
    private final int fakeGridSelectionCount;

    /**
     * Set only by ScreenSubscriber.onNext, so it stays null until the first page load finishes, or
     * if the repository returned no page.
     */
    private PageScreen screen;

    /**
     * Every dependency except id is checked for null here, so a missing repository, view or
     * context fails at construction rather than later inside a pipeline.
     */
    public MainScreenPresenter(@NonNull ContentRepository groupRepository,
                               @NonNull ServiceRepository serviceRepositories, @NonNull PageView collectionView,
                               String id, Context content) {
        this.groupRepository = Preconditions.checkNotNull(groupRepository, "groupRepository");
        this.collectionView = Preconditions.checkNotNull(collectionView, "collectionView");
        // Only the application context is kept, so the presenter does not hold on to the Context
        // that was passed in.
        this.appContext = Preconditions.checkNotNull(content, "content").getApplicationContext();
        this.serviceRepositories = Preconditions.checkNotNull(serviceRepositories, "serviceRepositories");

        this.resources = appContext.getResources();

        // Not null-checked; a null id is passed straight on to getPage and createBlockKey.
        this.screenId = id;
        this.fakeTapeCount = resources.getInteger(R.integer.fake_count_tape_objects);
        this.fakeGridCount = resources.getInteger(R.integer.fake_count_grid_objects);
        this.fakeGridSelectionCount = resources.getInteger(R.integer.fake_count_grid_selections);
    }

    /**
     * The first start loads the whole page; later starts only reload live blocks, because their
     * content can change while the rest of the page stays valid.
     */
    @Override
    public void onStart() {
        final PageScreen currentPage = getCurrentPage();
        // The view's own emptiness decides the branch, not the screen field, so a page that is
        // already shown is never fetched again.
        if (collectionView.isPageEmpty()) {
            collectionView.showProgress();
            subscribe(fetchScreen(), new ScreenSubscriber());
        } else if (currentPage != null) {
            loadLiveBlocks(currentPage.getBlocks());
        }
    }

    /**
     * Routes a tapped block to its view screen by runtime type; block types not listed here, such
     * as banners, are ignored.
     */
    @Override
    public void onItemSelected(BlockAbstract block) {
        if (block instanceof SectionCollectionBlock) {
            collectionView.showSectionCollection((SectionCollectionBlock) block);
        } else if (block instanceof VodCollectionBlock) {
            collectionView.showVodCollection((VodCollectionBlock) block);
        } else if (block instanceof CatalogButtonBlock) {
            collectionView.showCatalogButton((CatalogButtonBlock) block);
        } else if (block instanceof LiveCollectionBlock) {
            collectionView.showLiveCollection((LiveCollectionBlock) block);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // ignore
    }

    /**
     * Loads one page of a paged VOD block into its adapter; position is not used.
     */
    @Override
    public void showCollectionPage(int position, int currentPage, CollectionBlock<VodItem> block,
                                   VodAdapter<VodItem> adapter) {
        BradburyLogger.logDebug(logTag, " "
                + "loadVodCollection currentPage: " + currentPage + " blockAbstract: " + block);
        // Page 1 replaces both the block's items and the adapter's items; any later page appends
        // to both.
        final boolean firstPage = currentPage == 1;
        subscribe(fetchVodItems(block, currentPage, firstPage),
                new VodItemsSubscriber(firstPage, adapter));
    }

    /**
     * Handles a tap on a channel: users without a stored MSISDN get the option screen directly,
     * others get a payment check first.
     */
    @Override
    public void showTitle(String channelId) {
        if (screen != null) {
            // The metrics event carries the page title, not the channel id, and is skipped while
            // no page has been loaded.
            MetricsTracker.sendChannelTapEvent(appContext, screen.getTitle());
        }
        if (!AppPreferences.hasMsisdn(appContext)) {
            collectionView.showOption(channelId);
        } else {
            subscribe(fetchChannelPayment(channelId),
                    new ChannelPaymentSubscriber());
        }
    }

    /**
     * Reloads the live blocks of the current page.
     */
    @Override
    public void refreshPage() {
        // Does nothing until a page with at least one block has been loaded.
        final PageScreen page = getCurrentPage();
        if (getCurrentPage() != null && !CollectionUtils.isEmpty(page.getBlocks())) {
            loadLiveBlocks(getCurrentPage().getBlocks());
        }
    }


    /**
     * Returns the last page delivered by ScreenSubscriber, or null before that or when the
     * repository had no page.
     */
    @Override
    @Nullable
    public PageScreen getCurrentPage() {
        return screen;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    private Observable<List<VodItem>> fetchVodItems(CollectionBlock<VodItem> block, int page, boolean firstPage) {
        // Resolves which item range to fetch from the block's PageLoader, then reads that range
        // from the repository and merges it into the block. The work runs only when the returned
        // Observable is subscribed.
        return Observable.just(block)
                .flatMap(new Func1<CollectionBlock<VodItem>, Observable<Pair<CollectionBlock<VodItem>, PageLoader.LazyLoadInfo>>>() {
                    @Override
                    public Observable<Pair<CollectionBlock<VodItem>, PageLoader.LazyLoadInfo>>
                    call(CollectionBlock<VodItem> blockAbstract) {
                        final BlockKey id = blockAbstract.getBlockKey();
                        final PageLoader loader = groupRepository.getBlockLoader(id);
                        final PageLoader.LazyLoadInfo lazyLoadInfo;
                        // With no loader registered yet, a new one is created and registered, and
                        // its first page is used whatever page was requested.
                        if (loader == null) {
                            final PageLoader pageLoader =
                                    new PageLoader(fakeTapeCount);
                            lazyLoadInfo = pageLoader.firstPage();
                            groupRepository.loadBlock(id, pageLoader);

                        } else {
                            // An existing loader maps the requested page number to a from/to item
                            // range.
                            lazyLoadInfo = loader.getPage(page);
                        }

                        return Observable.just(new Pair<>(blockAbstract, lazyLoadInfo));
                    }
                })
                .map(new Func1<Pair<CollectionBlock<VodItem>, PageLoader.LazyLoadInfo>, List<VodItem>>() {
                    @Override
                    public List<VodItem> call(Pair<CollectionBlock<VodItem>,
                            PageLoader.LazyLoadInfo> pair) {
                        final CollectionBlock<VodItem> block = pair.first;
                        final PageLoader.LazyLoadInfo lazyLoadInfo = pair.second;

                        List<VodItem> vodItems = null;
                        // Selection blocks and VOD blocks use different repository reads; any
                        // other block type leaves vodItems null, so neither the block nor the
                        // adapter is changed.
                        if (block.isSelectionBlock()) {
                            vodItems = groupRepository.getBlockVodItemsPage(block.getBlockKey(),
                                    -1, lazyLoadInfo.from, lazyLoadInfo.to);
                        } else if (block.isVodBlock()) {
                            vodItems = groupRepository.getBlockVodItems(block.getBlockKey(),
                                    lazyLoadInfo.from, lazyLoadInfo.to);
                        }
                        // Once a block reports its maximum endless count, the fetched list is no
                        // longer stored in the block, but it is still returned and reaches the
                        // adapter.
                        if (vodItems != null && !block.isMaxEndlessBlockCount()) {
                            // Records the page just loaded so the block knows how far it has been
                            // paged.
                            block.setLastPage(lazyLoadInfo.page);
                            if (firstPage) {
                                block.swap(vodItems);
                            } else {
                                block.addItems(vodItems);
                            }
                        }
                        return vodItems;
                    }
                });
    }

    /**
     * Loads the page for screenId and prepares every block before any data arrives: empty blocks
     * get placeholder items, and the repository is asked to load each block by its key and data
     * params.
     */
    @NonNull
    private Observable<PageScreen> fetchScreen() {
        return Observable.just(groupRepository)
                .map(new Func1<ContentRepository, PageScreen>() {
                    @Override
                    public PageScreen call(ContentRepository content) {
                        // Local variable shadows the screen field; the field is written only in
                        // ScreenSubscriber.onNext.
                        final PageScreen screen = content.getPage(screenId);
                        if (screen != null) {
                            for (BlockAbstract temp : screen.getBlocks()) {
                                final int appVersion = VodParamUtils.getAppVersionFromBlock(temp, resources);
                                // The key combines the screen id with an app version taken from
                                // the block, so the same block type on different screens or
                                // versions gets separate cache entries.
                                final BlockKey key = temp.createBlockKey(screenId, appVersion);
                                if (temp instanceof CollectionBlock<?>) {
                                    final CollectionBlock<?> collectionBlock = (CollectionBlock<?>) temp;
                                    // Placeholders are added only to empty collections, so blocks
                                    // that already have items keep them.
                                    if (collectionBlock.getItems().isEmpty()) {
                                        // Tape and carousel layouts use the tape count, other
                                        // layouts the grid count; a sections block then overrides
                                        // either with the grid selection count, so a tape sections
                                        // block still gets fakeGridSelectionCount.
                                        int fakeItemCount = collectionBlock.isLayoutTape()
                                               || collectionBlock.isLayoutCarousel() ? fakeTapeCount : fakeGridCount;
                                        if (collectionBlock.isSectionsBlock()) {
                                            fakeItemCount = fakeGridSelectionCount;
                                        }
                                        collectionBlock.makeFakeItems(fakeItemCount);
                                    }
                                } else if (temp instanceof SingleItemBlock) {
                                    final SingleItemBlock itemBlock = (SingleItemBlock) temp;

                                    if (itemBlock.getItem() == null) {
                                        itemBlock.makeFakeItem();
                                    }
                                }
                                // Runs for every block, including ones that are neither
                                // collections nor single-item blocks.
                                content.loadBlockWithParams(key, temp.getDataParams());
                            }
                        }
                        return screen;
                    }
                });
    }

    /**
     * Replaces the banner block's contents with the ivi banners stored under its key; the
     * groupRepository parameter shadows the field of the same name.
     */
    @NonNull
    private Observable<IviBannerBlock> bindIviBanner(final ContentRepository groupRepository,
                                              IviBannerBlock blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<IviBannerBlock, IviBannerBlock>() {
                    @Override
                    public IviBannerBlock call(IviBannerBlock blockAbstract) {
                        blockAbstract.swap(groupRepository.getIviBanners(blockAbstract.getBlockKey()));
                        return blockAbstract;
                    }
                });
    }

    /**
     * Swaps in the repository's banner list, which is not tied to this block's key.
     */
    @NonNull
    private Observable<BradburyBannerBlock> bindBradburyBanner(final ContentRepository groupRepository,
                                              BradburyBannerBlock blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<BradburyBannerBlock, BradburyBannerBlock>() {
                    @Override
                    public BradburyBannerBlock call(BradburyBannerBlock blockAbstract) {
                        blockAbstract.swap(groupRepository.getBanners());
                        return blockAbstract;
                    }
                });
    }

    /**
     * Fills a live collection with the full channel list from the repository.
     */
    @NonNull
    private Observable<LiveCollectionBlock> bindLiveCollection(final ContentRepository groupRepository,
                                                        LiveCollectionBlock blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<LiveCollectionBlock, LiveCollectionBlock>() {
                    @Override
                    public LiveCollectionBlock call(LiveCollectionBlock blockAbstract) {
                        final List<ChannelItem> channels = groupRepository.getChannels();
                        blockAbstract.swap(channels);
                        return blockAbstract;
                    }
                });
    }

    /**
     * Loads the first page of a VOD collection for the main screen, asking only for poster fields
     * to keep the response small.
     */
    @NonNull
    private Observable<VodCollectionBlock> bindVodCollection(final ContentRepository groupRepository,
                                                      VodCollectionBlock blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<VodCollectionBlock, VodCollectionBlock>() {
                    @Override
                    public VodCollectionBlock call(VodCollectionBlock blockAbstract) {
                        // Tape layouts and grid layouts read different item limits from resources;
                        // the range always starts at item 0.
                        final int number = blockAbstract.isLayoutTape()
                                ? resources.getInteger(R.integer.number_items_main_screen_tape)
                                : resources.getInteger(R.integer.number_items_main_screen_grid);
                        final List<VodItem> vodItems;
                        // Adds a fields parameter, built from POSTER_FIELDS, to the block's own
                        // data params.
                        final List<HttpParam> httpParams = VodParamUtils.putParam(
                                "fields",
                                CollectionUtils.join(VodParamUtils.POSTER_FIELDS),
                                blockAbstract.getDataParams());
                        // Selection blocks use the paged endpoint, other VOD blocks the
                        // parameterized one; both take the same params and range.
                        if (blockAbstract.isSelectionBlock()) {
                            vodItems = groupRepository.getBlockVodItemsPaged(blockAbstract.getBlockKey(),
                                    httpParams, 0, number);
                        } else {
                            vodItems = groupRepository.getBlockVodItemsWithParams(blockAbstract.getBlockKey(),
                                    httpParams, 0, number);
                        }
                        blockAbstract.swap(vodItems);

                        return blockAbstract;
                    }
                });
    }

    /**
     * Fills all recommended-live blocks of the page from one shared list: EPG items for the user's
     * cohort matched against the channel list.
     */
    @NonNull
    private Observable<RecommendedLiveBlocks> bindRecommendedLives(final ContentRepository groupRepository,
                                                            RecommendedLiveBlocks blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<RecommendedLiveBlocks, RecommendedLiveBlocks>() {
                    @Override
                    public RecommendedLiveBlocks call(RecommendedLiveBlocks blocks) {
                        final List<ChannelItem> recommendedLiveItems = CollectionUtils.matchChannels(
                                groupRepository.getEpgItems(AppPreferences.getUserCohort(appContext)),
                                groupRepository.getChannels());

                        // Every recommended-live block receives the same full list.
                        for (RecommendedLiveBlock recommendBlock : blocks.getRecommendedLives()) {
                            recommendBlock.swap(recommendedLiveItems);
                        }

                        final List<FirstRecommendedBlock> recommendBlocks = blocks.getFirstRecommends();
                        final int count = recommendBlocks.size();
                        final int listSize = recommendedLiveItems.size();
                        // First-recommended blocks take the matched channels one each in order.
                        // Example: 3 such blocks with 2 matched channels give channels 0 and 1 to
                        // the first two and null to the third, which RecommendedLivesSubscriber
                        // then removes.
                        for (int i = 0; i < count; i++) {
                            final FirstRecommendedBlock first = recommendBlocks.get(i);
                            final ChannelItem item = i < listSize ? recommendedLiveItems.get(i) : null;
                            first.setItem(item);
                        }

                        return blocks;
                    }
                });
    }

    @NonNull
    private Observable<SectionCollectionBlock> bindSectionCollection(final ContentRepository groupRepository,
                                                              SectionCollectionBlock blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<SectionCollectionBlock, SectionCollectionBlock>() {
                    @Override
                    public SectionCollectionBlock call(SectionCollectionBlock blockAbstract) {
                        final int number = resources.getInteger(R.integer.number_collection_items_load_main_screen);
                        final List<HttpParam> httpParams = VodParamUtils.putParam(
                                "fields",
                                CollectionUtils.join(VodParamUtils.SECTION_FIELDS),
                                blockAbstract.getDataParams());
                        blockAbstract.swap(groupRepository.getBlockCollectionsWithParams(
                                blockAbstract.getBlockKey(), httpParams, 0, number));

                        return blockAbstract;
                    }
                });
    }

    /**
     * Builds the block's movie list by requesting each movie on its own.
     */
    @NonNull
    private Observable<RecommendedTele2Block> bindRecommendedTele2(final ContentRepository groupRepository,
                                                            RecommendedTele2Block blockAbstract) {
        return Observable.just(blockAbstract)
                .map(new Func1<RecommendedTele2Block, RecommendedTele2Block>() {
                    @Override
                    public RecommendedTele2Block call(RecommendedTele2Block blocks) {
                        final List<VodItem> vodItems = new ArrayList<VodItem>();
                        final List<HttpParam> movies = blocks.getMovieIds();
                        final List<HttpParam> predefined = blocks.getHttpParams();
                        for (HttpParam movieItem : movies) {
                            // Each request gets a fresh copy of the block's predefined params plus
                            // exactly one movie param, so params never pile up across iterations.
                            final List<HttpParam> current = new ArrayList<HttpParam>(predefined);
                            current.add(movieItem);
                            final VodItem movie = groupRepository.getVodItemByParams(current);
                            // Movies the repository cannot resolve are skipped, so the list can be
                            // shorter than getMovieIds; found movies keep their original order.
                            if (movie != null) {
                                vodItems.add(movie);
                            }
                        }
                        blocks.swap(vodItems);

                        return blocks;
                    }
                });
    }

//////////////////////////////////////////////////////////////////////////

    private void loadScreenBlocks(PageScreen screen) {
        // Starts one data subscription per supported block type. Endless blocks are skipped here;
        // they get their items through showCollectionPage.
        final List<BlockAbstract> blocks = screen.getBlocks();
        for (BlockAbstract block : blocks) {
            if (block.isSupportEndless()) {
                continue;
            }
            // Types not matched here, such as catalog buttons, get no data binding; live and
            // recommended blocks are handled by loadLiveBlocks below.
            if (block instanceof IviBannerBlock) {
                subscribe(bindIviBanner(groupRepository, (IviBannerBlock) block),
                        new IviBannerSubscriber());
            } else if (block instanceof SectionCollectionBlock) {
                subscribe(bindSectionCollection(groupRepository, (SectionCollectionBlock) block),
                        new BlockSubscriber<SectionCollectionBlock>());
            } else if (block instanceof BradburyBannerBlock) {
                subscribe(bindBradburyBanner(groupRepository, (BradburyBannerBlock) block),
                        new BlockSubscriber<BradburyBannerBlock>());
            } else if (block instanceof VodCollectionBlock) {
                subscribe(bindVodCollection(groupRepository, (VodCollectionBlock) block),
                        new BlockSubscriber<VodCollectionBlock>());
            } else if (block instanceof RecommendedTele2Block) {
                subscribe(bindRecommendedTele2(groupRepository, (RecommendedTele2Block) block),
                        new BlockSubscriber<RecommendedTele2Block>());
            }
        }
        // Live blocks go through the same path that onStart and refreshPage use for reloads.
        loadLiveBlocks(blocks);
    }

    /**
     * Binds channel collections and groups recommended blocks so that they share one EPG and
     * channel lookup.
     */
    private void loadLiveBlocks(@NonNull List<BlockAbstract> blocks) {
        final RecommendedLiveBlocks recommendedLives = new RecommendedLiveBlocks();
        for (BlockAbstract blockAbstract : blocks) {
            final String type = blockAbstract.getType();
            // Recommended blocks are matched by their type string, and the cast assumes the block
            // is of the matching class; a mismatch throws ClassCastException.
            if ("recomended_live".equals(type)) {
                recommendedLives.add((RecommendedLiveBlock) blockAbstract);
            } else if ("first_recomended".equals(type)) {
                recommendedLives.add((FirstRecommendedBlock) blockAbstract);
            }
            // A separate if, not an else, so this check also runs for blocks that matched a type
            // string above.
            if (blockAbstract instanceof LiveCollectionBlock) {
                subscribe(bindLiveCollection(groupRepository, (LiveCollectionBlock) blockAbstract),
                        new BlockSubscriber<LiveCollectionBlock>());
            }
        }
        // The recommended subscription starts only when at least one recommended block was found.
        if (!recommendedLives.isEmpty()) {
            subscribe(bindRecommendedLives(groupRepository, recommendedLives),
                    new RecommendedLivesSubscriber());
        }
    }


    /**
     * Builds a ChannelPaymentHolder for a channel: the channel id, the indent of a service that
     * carries this channel if one is found, and any error met on the way.
     */
    private Observable<ChannelPaymentHolder> fetchChannelPayment(final String id) {
        return Observable.just(serviceRepositories)
                .map(new Func1<ServiceRepository, ChannelPaymentHolder>() {
                    @Override
                    public ChannelPaymentHolder call(ServiceRepository serviceRepositories) {
                        return buildChannelPayment(serviceRepositories);
                    }

                    public ChannelPaymentHolder buildChannelPayment(ServiceRepository serviceRepositories) {
                        final Indent indent;
                        Throwable checkThrowable = null;
                        // A null response or a response that is neither successful nor an
                        // exception both lead to a null indent and no error, which the subscriber
                        // handles by opening the section.
                        final ResponseArrayApp<ServiceContent> response = serviceRepositories.getServiceContents();
                        if (response != null) {
                            if (response.isSuccessful()) {
                                final List<ServiceContent> temp = response.getResult();

                                // Keeps only the service contents that match this channel id.
                                final List<ServiceContent> contents
                                        = Lists.newArrayList(com.google.common.collect.Iterables.filter(temp, CollectionUtils.byChannelId(id)));
                                final ResponseArrayApp<Indent> indents = serviceRepositories.getIndents(true);

                                if (indents != null) {
                                    Indent tempIndent = null;

                                    // For each matching content, the first indent with the same
                                    // service id is taken, but later contents overwrite it.
                                    // Example: contents with service ids 5 then 7, and indents for
                                    // both, leave the indent for 7; if only 5 has an indent, that
                                    // one stays.
                                    for (ServiceContent current : contents) {
                                        if (indents.isSuccessful()) {
                                            final List<Indent> indentss = indents.getResult();
                                            final int currentId = current.getServiceId();
                                            for (Indent indent1 : indentss) {
                                                if (indent1.getServiceId() == currentId) {
                                                    tempIndent = indent1;
                                                    break;
                                                }
                                            }
                                        } else if (indents.isException()) {
                                            checkThrowable = indents.getException();
                                        }

                                    }
                                    indent = tempIndent;
                                } else {
                                    indent = null;
                                }
                            } else if (response.isException()) {
                                indent = null;
                                checkThrowable = response.getException();
                            } else {
                                indent = null;
                            }
                        } else {
                            indent = null;
                        }


                        // The service item is always left null here; only the channel id, the
                        // indent and the error are filled.
                        return new ChannelPaymentHolder.Builder()
                                .setChannelItem(id)
                                .setIndent(indent)
                                .setServiceItem(null)
                                .setCheckOperationThrowable(checkThrowable)
                                .build();
                    }
                });

    }

    // Private classes -----------------------------------------------------------------------------
    private final class ScreenSubscriber extends CrashReportingSubscriber<PageScreen> {
        /**
         * A failed page load hides the spinner and shows the empty state instead of a blank
         * screen.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            collectionView.hideProgress();
            collectionView.showEmptyState();
        }

        @Override
        public void onNext(PageScreen s) {
            collectionView.hideProgress();
            // Screen is stored before blocks load, so getCurrentPage, refreshPage and showTitle
            // see the page from now on, and see null if the repository returned none.
            screen = s;
            if (s != null) {
                collectionView.showPage(s);
                loadScreenBlocks(s);
            } else {
                collectionView.showEmptyState();
            }
        }
    }

    /**
     * Shows a collection block after its bind step has swapped in repository data, and removes it
     * when that data is empty, so no leftover placeholder cells stay on screen.
     */
    private final class BlockSubscriber<T extends CollectionBlock<?>> extends CrashReportingSubscriber<T> {
        @Override
        public void onNext(T block) {
            if (block.getItems().isEmpty()) {
                collectionView.removeBlock(block);
            } else {
                collectionView.addBlock(block);
            }
        }
    }

    /**
     * Applies the same add-or-remove rule to recommended blocks: list blocks are removed when
     * empty, first-recommended blocks when no channel was assigned.
     */
    private final class RecommendedLivesSubscriber extends CrashReportingSubscriber<RecommendedLiveBlocks> {
        @Override
        public void onNext(RecommendedLiveBlocks blocks) {
            final List<RecommendedLiveBlock> recommendBlocks = blocks.getRecommendedLives();
            for (RecommendedLiveBlock recommend : recommendBlocks) {
                if (recommend.getItems().isEmpty()) {
                    collectionView.removeBlock(recommend);
                } else {
                    collectionView.addBlock(recommend);
                }
            }
            final List<FirstRecommendedBlock> firstBlocks = blocks.getFirstRecommends();
            for (FirstRecommendedBlock first : firstBlocks) {
                if (first.getItem() == null) {
                    collectionView.removeBlock(first);
                } else {
                    collectionView.addBlock(first);
                }
            }
        }
    }


    /**
     * Banner blocks are always added, even with no banners.
     */
    private final class IviBannerSubscriber extends CrashReportingSubscriber<IviBannerBlock> {
        @Override
        public void onNext(IviBannerBlock iviBannerBlock) {
            collectionView.addBlock(iviBannerBlock);
        }
    }

    /**
     * Pushes one page of VOD items into the adapter: page 1 replaces its items, later pages
     * append, and a null list changes nothing.
     */
    private class VodItemsSubscriber extends CrashReportingSubscriber<List<VodItem>> {
        private final boolean firstPage;
        private VodAdapter<VodItem> listener;

        VodItemsSubscriber(boolean firstPage, VodAdapter<VodItem> listener1) {
            this.listener = listener1;
            this.firstPage = firstPage;
        }

        @Override
        public void onNext(List<VodItem> list) {
            if (list != null) {
                if (firstPage) {
                    listener.setItems(list);
                } else {
                    listener.addItems(list);
                }
            }
        }

    }

    /**
     * Picks the screen for a tapped channel from the payment check result.
     */
    private final class ChannelPaymentSubscriber
            extends CrashReportingSubscriber<ChannelPaymentHolder> {
        @Override
        public void onNext(ChannelPaymentHolder holder) {
            collectionView.hideProgress();
            final Indent indent = holder.indent;
            final Throwable checkThrowable = holder.checkThrowable;
            final String id = holder.channelId;

            // A found indent takes priority over any error recorded during the check.
            if (indent != null) {
                // Active and unknown statuses open the channel section, suspended ones show the
                // indent page, and processing ones show the indent's error message.
                if (indent.isStatusOn()) {
                    collectionView.showSection(id);
                } else if (indent.isStatusSuspend()) {
                    collectionView.showPageIndent(id, indent);
                } else if (indent.isStatusProcessing()) {
                    final String message = indent.getErrorMessage();
                    collectionView.showSubsection(message);
                } else {
                    collectionView.showSection(id);
                }
            } else if (checkThrowable != null) {
                collectionView.showPageError(id, checkThrowable);
            } else {
                collectionView.showSection(id);
            }
        }
    }
}
