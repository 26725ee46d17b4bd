/*
 * Collects RecommendedLiveBlock and FirstRecommendedBlock objects in two separate lists. The add
 * overload is chosen by the argument's static type, and null blocks are dropped. isEmpty is true
 * only when both lists are empty.
 */
package com.talnemex.tele2.models.app;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RecommendedLiveBlocks {
    private final List<RecommendedLiveBlock> mRecommendedLives;
    private final List<FirstRecommendedBlock> mFirstRecommends;

    public RecommendedLiveBlocks() {
        mRecommendedLives = new ArrayList<>();
        mFirstRecommends = new ArrayList<>();
    }

    public void add(RecommendedLiveBlock block) {
        if (block != null) {
            mRecommendedLives.add(block);
        }
    }

    public void add(FirstRecommendedBlock block) {
        if (block != null) {
            mFirstRecommends.add(block);
        }
    }

    public boolean isEmpty() {
        return mRecommendedLives.isEmpty() && mFirstRecommends.isEmpty();
    }

    /**
     * Both getters return the internal lists themselves, so a caller's additions or removals
     * change what isEmpty reports.
     */
    @NonNull
    public List<RecommendedLiveBlock> getRecommendedLives() {
        return mRecommendedLives;
    }

    @NonNull
    public List<FirstRecommendedBlock> getFirstRecommends() {
        return mFirstRecommends;
    }
}
