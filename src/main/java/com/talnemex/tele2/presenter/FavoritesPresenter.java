/*
 * Builds a favourites page from three blocks, each filled by its own Observable, and shows the
 * page through a BlockScreenView.BlockView. Each reload creates a new PageScreen, adds the three
 * empty blocks in display order, then subscribes three loaders that fill those same block objects
 * in place. Each loader that finishes re-shows the whole page, so the view sees the page grow
 * block by block. While the liked and purchased VOD lists are built, each item's resolved app
 * version is stored in a map that getAppVersion later looks up by block id. A content observer on
 * the likes table, registered in onPrevClick and unregistered in onSeekEnd, triggers a reload when
 * likes change.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.BlockScreenView;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Builds a favorites page of three blocks: favourite channels, purchased VOD and liked VOD. It
 * also records a per-item app version that getAppVersion returns.
 */
public class FavoritesPresenter extends BasePresenter implements BlockScreenView.BlockIndexListener {
    private static final String TAG = BradburyLogger.makeLogTag(FavoritesPresenter.class);
    private final ContentRepository groupRepository;
    private final ServiceRepository serviceRepository;
    private final BlockScreenView.BlockView favoriteView;
    private final Resources resources;
    private final Context context;
    /**
     * Replaced on every reload. Subscribers from an earlier reload still show whichever screen
     * this field holds when they finish.
     */
    private PageScreen screen;
    /**
     * Keyed by VOD or serial id and filled by loadLikedVods. Entries are never removed, so ids
     * from earlier reloads stay in the map.
     */
    private Map<Long, Integer> appVersionsByVodId = new HashMap<>();
    /**
     * Keyed by VOD id and filled by loadPurchasedVods; like the liked map, it is never cleared.
     */
    private Map<Long, Integer> purchaseAppVersionsById = new HashMap<>();
    private final FavoritesObserver observer;

    public FavoritesPresenter(@NonNull ContentRepository groupRepository,
                              @NonNull ServiceRepository serviceRepository,
                              @NonNull BlockScreenView.BlockView favoriteView,
                              @NonNull Context context) {
        this.groupRepository = Preconditions.checkNotNull(groupRepository, "groupRepository");
        this.serviceRepository = Preconditions.checkNotNull(serviceRepository, "serviceRepository");
        this.favoriteView = Preconditions.checkNotNull(favoriteView, "favoriteView");
        this.resources = context.getResources();
        // The application context is kept for the content resolver and default app version, while
        // resources come from the given context.
        this.context = context.getApplicationContext();
        observer = new FavoritesObserver();
    }

    @Override
    public void onStart() {
        favoriteView.clearBlocks();
        favoriteView.showProgress();
        reload();
    }

    private void refresh() {
        reload();
    }

    private void reload() {
        screen = new PageScreen();
        // The blocks are added before any data loads, so their order on the page is fixed here:
        // channels, then purchased, then liked.
        final List<BlockAbstract> pageBlocks = screen.getBlocks();
        final LiveCollectionBlock liveCollectionBlock = new LiveCollectionBlock();
        // These ids must match the strings checked in getAppVersion.
        liveCollectionBlock.setId("block_id_live");
        final VodCollectionBlock vodLikedBlock = new VodCollectionBlock();
        vodLikedBlock.setId("block_id_vod");
        final VodCollectionBlock vodPurchaseBlock = new VodCollectionBlock();
        vodPurchaseBlock.setId("block_id_purchase");
        pageBlocks.add(liveCollectionBlock);
        pageBlocks.add(vodPurchaseBlock);
        pageBlocks.add(vodLikedBlock);
        // Each loader fills its own block, so the three can finish in any order without touching
        // each other's data.
        subscribe(loadFavoriteChannels(groupRepository, liveCollectionBlock), new FavoritesBlockSubscriber());
        subscribe(loadPurchasedVods(groupRepository, vodPurchaseBlock), new FavoritesBlockSubscriber());
        subscribe(loadLikedVods(groupRepository, vodLikedBlock), new FavoritesBlockSubscriber());
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        // Registering again on each previous-click follows the pairing with onSeekEnd, which
        // unregisters it.
        observer.registerObserver(context);
        onStart();
    }

    @Override
    public void onSeekEnd() {
        observer.unregisterObserver(context);
        super.onSeekEnd();
    }

    private final class FavoritesBlockSubscriber<T extends BlockAbstract> extends CrashReportingSubscriber<T> {
        @Override
        public void onNext(T emptyBlock) {
            // The emitted block is ignored: the loader has already filled it inside screen, so
            // showing the page is enough.
            favoriteView.showBlockPage(screen);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Progress is hidden only on the error path here.
            favoriteView.hideProgress();
            favoriteView.showEmptyState();
        }
    }

    private ChannelItem findChannelById(final String channelId, final List<ChannelItem> channels) {
        if (channels != null) {
            for (final ChannelItem item : channels) {
                // Returns the first channel with an equal id; a null list or no match gives null.
                if (item.getId().equals(channelId)) return item;
            }
        }
        return null;
    }

    private Observable<LiveCollectionBlock> loadFavoriteChannels(final ContentRepository contentRepository,
                                                                       LiveCollectionBlock block) {
        return Observable.just(block).map(new Func1<LiveCollectionBlock, LiveCollectionBlock>() {
            @Override
            public LiveCollectionBlock call(final LiveCollectionBlock collectionBlock) {
                final List<LikeInfo> favoritesChannels = contentRepository.getWatchLater();
                List<ChannelItem> channels = null;
                // With no favourites, channels stays null and the block is swapped with null
                // rather than an empty list.
                if (favoritesChannels != null && !favoritesChannels.isEmpty()) {
                    channels = new ArrayList<>();
                    final List<ChannelItem> channelItems = contentRepository.getChannels();
                    for (final LikeInfo item : favoritesChannels) {
                        final ChannelItem foundChannel = findChannelById(item.getEntityId(), channelItems);
                        // Favourites whose id is not in the current channel list are skipped, and
                        // the result keeps the order of the favourites list.
                        if (foundChannel != null) {
                            channels.add(foundChannel);
                        }
                    }
                }
                collectionBlock.swap(channels);
                collectionBlock.setTitle(resources.getString(R.string.favorites_page_caption_channels));
                collectionBlock.setLayout("tape");
                return collectionBlock;
            }
        });
    }

    private Observable<VodCollectionBlock> loadLikedVods(final ContentRepository contentRepository,
                                                               VodCollectionBlock block) {
        return Observable.just(block).map(new Func1<VodCollectionBlock, VodCollectionBlock>() {
            @Override
            public VodCollectionBlock call(final VodCollectionBlock vodBlock) {
                final List<VodItem> vods = new ArrayList<>();
                // Bookmarks are looked up as films and likes as serials, and both go into the same
                // block, films first.
                final List<LikeInfo> bookmarksVod = contentRepository.getBookmarks();
                final List<LikeInfo> likesSerial = contentRepository.getLikes();

                // find films
                if (bookmarksVod != null && !bookmarksVod.isEmpty()) {
                    for (final LikeInfo info : bookmarksVod) {
                        final String videoId = info.getEntityId();
                        // Only all-digit ids are parsed. A digit string too large for an int makes
                        // parseInt throw, which ends this load through the subscriber's onError.
                        if (!TextUtils.isEmpty(videoId) && TextUtils.isDigitsOnly(videoId)) {
                            final int videoIntId = Integer.parseInt(videoId);
                            final VodItem foundFilm = contentRepository.getVodItem((long) videoIntId);
                            if (foundFilm != null) {
                                vods.add(foundFilm);
                                // The version comes from the bookmark entry, not the film; a later
                                // entry with the same id overwrites an earlier one.
                                appVersionsByVodId.put(foundFilm.getId(), resolveAppVersion(info.getAppVersions()));
                            }
                        }
                    }
                }

                // find serials
                if (likesSerial != null && !likesSerial.isEmpty()) {
                    for (final LikeInfo info : likesSerial) {
                        final String serialId = info.getEntityId();
                        if (!TextUtils.isEmpty(serialId) && TextUtils.isDigitsOnly(serialId)) {
                            final int serialIntId = Integer.parseInt(serialId);
                            final VodItem serial = contentRepository.getSerial((long) serialIntId);
                            if (serial != null) {
                                vods.add(serial);
                                appVersionsByVodId.put(serial.getId(), resolveAppVersion(info.getAppVersions()));
                            }
                        }
                    }
                }

                vodBlock.swap(vods);
                vodBlock.setTitle(resources.getString(R.string.favorites_page_caption_vod_liked));
                vodBlock.setLayout("tape");
                return vodBlock;
            }
        });
    }

    private Observable<VodCollectionBlock> loadPurchasedVods
            (final ContentRepository groupRepository, VodCollectionBlock block) {
        return Observable.just(block).map(new Func1<VodCollectionBlock, VodCollectionBlock>() {
            @Override
            public VodCollectionBlock call(final VodCollectionBlock collectionBlock) {
                // Only pending indents with status on and a positive content id count as
                // purchases, and only those whose VOD item the repository can find.
                final List<Indent> indents = serviceRepository.getPendingIndents();
                final List<VodItem> purchasedItems = new ArrayList<>();
                if (indents != null) {
                    for (final Indent indent : indents) {
                        final int iviContentId = indent.getIviContentId();
                        if (iviContentId > 0 && indent.isStatusOn()) {
                            final VodItem vodItem = groupRepository.getVodItem(iviContentId);
                            if (vodItem != null) {
                                purchasedItems.add(vodItem);
                                // fill map by indent
                                int[] indentAppVersion = indent.getAppVersions();
                                // A null version array is treated as empty, which makes
                                // resolveAppVersion return -1.
                                if (indentAppVersion == null) {
                                    indentAppVersion = new int[0];
                                }
                                // convert int array to int list
                                final List<Integer> indentAppVersionList = new ArrayList<>(indentAppVersion.length);
                                for (int anIndentAppVersion : indentAppVersion) {
                                    indentAppVersionList.add(anIndentAppVersion);
                                }
                                // Converted to a list because resolveAppVersion only takes a List
                                // of Integer.
                                purchaseAppVersionsById.put(vodItem.getId(), resolveAppVersion(indentAppVersionList));
                            }
                        }
                    }
                }
                collectionBlock.swap(purchasedItems);
                collectionBlock.setTitle(resources.getString(R.string.favorites_page_caption_vod_bought));
                collectionBlock.setLayout("tape");
                return collectionBlock;
            }
        });
    }

    @Override
    public int getAppVersion(long objectId, BlockAbstract blockAbstract) {
        int result;
        final String blockId = Strings.nullToEmpty(blockAbstract.getId());
        if (blockId.equals("block_id_vod")) {
            final Integer appVersionByVodId = appVersionsByVodId.get(objectId);
            result = appVersionByVodId != null ? appVersionByVodId : VodParamUtils.getDefaultAppVersion(context);
        } else if (blockId.equals("block_id_purchase")) {
            final Integer appVersionPurchaseId = purchaseAppVersionsById.get(objectId);
            result = appVersionPurchaseId != null ? appVersionPurchaseId : VodParamUtils.getDefaultAppVersion(context);
        } else {
            // Any other block, including the channels block or one with a null id (read as empty),
            // is logged and gets the default version.
            BradburyLogger.logError(TAG, " Unknown block " + blockAbstract);
            result = VodParamUtils.getDefaultAppVersion(context);
        }
        return result;
    }

    private int resolveAppVersion(final List<Integer> remoteAppVersions) {
        // -1 marks that the item listed no versions; it is not replaced by the default here.
        int appVersion = -1;
        if (!CollectionUtils.isEmpty(remoteAppVersions)) {
            appVersion = VodParamUtils.getSupportedAppVersion(remoteAppVersions, context);
            BradburyLogger.logDebug(TAG, " found version: " + appVersion +
                    " list when search: " + remoteAppVersions);
        }
        return appVersion;
    }

    private class FavoritesObserver extends ContentObserver {
        private FavoritesObserver() {
            // Binding the handler to the main looper delivers onChange on the main thread.
            super(new Handler(Looper.getMainLooper()));
        }

        void registerObserver(Context context) {
            // Passing true also reports changes to any URI below the likes URI.
            context.getContentResolver().registerContentObserver(MediaContract.Like.contentUri, true, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change to likes rebuilds the whole page with a new PageScreen and all three
            // loads.
            refresh();
        }

        void unregisterObserver(Context context) {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }
}
