/*
 * Gathers the full details of one content item, such as people, episodes, comments, awards,
 * recommendations and purchase options, around its ShortContentInfo. create hands out one shared
 * instance per content key from a synchronized cache, so callers asking for the same item fill the
 * same object. Helper checks report what has been loaded and whether the item is purchased and
 * still valid.
 */
package ru.valvonex.framework.model.value;

import android.util.SparseArray;

import junit.framework.Assert;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.model.OnRecommendationInfoLister;
import ru.valvonex.framework.utils.ArrayUtils;

public class FullContentInfo extends BaseValue implements OnRecommendationInfoLister, UniqueObject {
    /**
     * Access is guarded by synchronizing on this array.
     */
    public static final SparseArray<FullContentInfo> UNIQUE_OBJECTS_CACHE = new SparseArray<>();

    private static final int KIND_THRESHOLD_VALUE = 1000000;

    public FullContentInfo() {
    }

    private FullContentInfo(final ShortContentInfo contentInfo) {
        Assert.assertNotNull(contentInfo);
        this.id = contentInfo.id;
        this.isVideo = contentInfo.isVideo;
        this.contentInfo = contentInfo;
        this.productOptions = contentInfo.productOptions;
    }

    public static FullContentInfo create(final ShortContentInfo contentInfo) {
        // For kind 2 the key uses the playable video's id when present, though the new object
        // still takes contentInfo.id.
        final int bestContentId = contentInfo.kind == 2 && contentInfo.videoForPlayer != null ?
                contentInfo.videoForPlayer.id : contentInfo.id;
        // Kind 1 with id 42 gives 1000042; kind 2 with a videoForPlayer of id 55 gives 2000055.
        final int id = contentInfo.kind * KIND_THRESHOLD_VALUE + bestContentId;
        FullContentInfo fullContentInfo;
        synchronized (UNIQUE_OBJECTS_CACHE) {
            fullContentInfo = UNIQUE_OBJECTS_CACHE.get(id);
        }
        if (fullContentInfo == null) {
            synchronized (UNIQUE_OBJECTS_CACHE) {
                // Checked again under the lock so two racing callers cannot both insert; the later
                // one gets the first one's object.
                fullContentInfo = UNIQUE_OBJECTS_CACHE.get(id);
                if (fullContentInfo == null) {
                    fullContentInfo = new FullContentInfo(contentInfo);
                    UNIQUE_OBJECTS_CACHE.put(id, fullContentInfo);
                }
            }
        }

        return fullContentInfo;
    }

    @UniqueObjectField
    @Value
    public int id;

    @Value
    public MovieRecommendationInfo recommendationInfo;

    @Value
    public int countNominations = 0;
    @Value
    public int countAwards = 0;
    @Value
    public int loadedEpisodesPage = 0;

    @Value
    public int[] seasons;

    @Value
    public boolean mainLoaded = false;
    @Value
    public boolean additionalLoaded = false;
    @Value
    public boolean productOptionsLoaded = false;

    @Value
    public boolean isVideo = true;

    @Value
    public boolean canLoadElse = true;

    @Value
    public boolean inQueue = false;

    @Value
    public Person[] actors = null;
    @Value
    public Person[] directors = null;
    @Value
    public Video[] episodes;
    @Value
    public Comment[] comments = null;
    /**
     * Not annotated with Value, unlike the fields around it.
     */
    public CompilationWatchtime[] mCompilationWatchtimes;
    public ShortContentInfo mCompilationVideoForPlay;

    @Value
    public ShortContentInfo contentInfo = null;
    @Value
    public ProductOptions productOptions = null;

    @Override
    public void onRecommendationInfo(final MovieRecommendationInfo recommendationInfo) {
        this.recommendationInfo = recommendationInfo;
    }

    public boolean hasCreators() {
        return !ArrayUtils.isEmpty(directors) || !ArrayUtils.isEmpty(actors);
    }

    public boolean hasCompilationWatchtimes() {
        // Only the first entry is checked, which needs a non-zero id and a positive time.
        return !ArrayUtils.isEmpty(mCompilationWatchtimes) && mCompilationWatchtimes[0].id != 0 && mCompilationWatchtimes[0].time > 0;
    }

    public boolean hasCompilationVideoForPlay() {
        return mCompilationVideoForPlay != null;
    }

    public boolean hasRecommendations() {
        return recommendationInfo != null && !ArrayUtils.isEmpty(recommendationInfo.content);
    }

    public boolean isPurchased() {
        // Needs options that are purchased and not expired; isExpired treats missing options as
        // expired.
        return productOptions != null && productOptions.isPurchased() && !isExpired();
    }

    public boolean isExpired() {
        return productOptions == null || productOptions.isExpired();
    }

    @Override
    public boolean skipOnRead() {
        // True once a ShortContentInfo is attached that does not ask for a reload.
        return contentInfo != null && !contentInfo.needReload;
    }

    public int getVideoId() {
        int vid = 0;
        // Video items, or items without contentInfo, use their own id; the others fall back to
        // videoForPlayer, then video, and otherwise 0.
        if(contentInfo == null || isVideo) {
            vid = id;
        } else {
            if (contentInfo.videoForPlayer != null) {
                vid = contentInfo.videoForPlayer.id;
            } else  if (contentInfo.video != null) {
                vid = contentInfo.video.id;
            }
        }
        return vid;
    }
}
