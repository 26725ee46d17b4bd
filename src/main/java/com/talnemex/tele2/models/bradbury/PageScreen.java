/*
 * Mutable holder for a screen title and its ordered BlockAbstract list; the list object itself is
 * never replaced.
 */
package com.talnemex.tele2.models.bradbury;

import android.support.annotation.NonNull;

import com.talnemex.tele2.models.app.BlockAbstract;

import java.util.ArrayList;
import java.util.List;

public class PageScreen {

    private String mTitle;

    private List<BlockAbstract> mBlocks = new ArrayList<>();

    public PageScreen() {
    }

    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public List<BlockAbstract> getBlocks() {
        return mBlocks;
    }

    /**
     * Replaces contents in place, so lists already handed out by getBlocks see the change; passing
     * getBlocks() itself leaves it empty, since it is cleared before the copy.
     */
    public void setBlocks(@NonNull List<BlockAbstract> blocks) {
        mBlocks.clear();
        mBlocks.addAll(blocks);
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
