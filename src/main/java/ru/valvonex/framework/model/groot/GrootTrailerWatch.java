/*
 * trailer_watch event that reports the trailer itself as the watched content and the surrounding
 * content item as its parent.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootTrailerWatch extends GrootVideoWatch {
    private final Pair<Integer, Integer> mIdsPair;
    private final int mParentContentId;
    private final int mParentCompilationId;

    public GrootTrailerWatch(int clientTime,
                             int serverTime,
                             int trailerId,
                             GrootContentContext contentContext,
                             String watchId) {
        super("trailer_watch",
                clientTime,
                serverTime,
                contentContext,
                watchId);

        // The trailer id serves as the content id, with -1 as the compilation id.
        // getContentAndCompilationIds returns this pair in place of the inherited lookup.
        mIdsPair = new Pair<>(trailerId, -1);

        if (contentContext != null) {
            // A context without content info fails this assertion. With info, its id becomes
            // parent_content_id for a video or parent_compilation_id otherwise.
            Assert.assertNotNull(contentContext.contentInfo);
            if (contentContext.contentInfo.isVideo) {
                mParentContentId = contentContext.contentInfo.id;
                mParentCompilationId = -1;
            } else {
                mParentContentId = -1;
                mParentCompilationId = contentContext.contentInfo.id;
            }
        } else {
            // With no context both parent ids stay -1, and fillJsonProps writes neither.
            mParentContentId = -1;
            mParentCompilationId = -1;

        }
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        if (mParentContentId != -1) {
            json.put("parent_content_id",
                    mParentContentId);
        }
        if (mParentCompilationId != -1) {
            json.put("parent_compilation_id",
                    mParentCompilationId);
        }
    }

    @Override
    protected Pair<Integer, Integer> getContentAndCompilationIds() {
        return mIdsPair;
    }
}
