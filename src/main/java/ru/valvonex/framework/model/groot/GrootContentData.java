/*
 * Writes the properties common to content-related analytics events: promo id, rotator, content and
 * compilation ids, authorization state and four monetization flags. Unlike the payment data, it
 * keeps the whole content context and derives the ids only when the JSON is built, through the
 * overridable getContentAndCompilationIds. A null context is allowed and leaves out the rotator
 * and id keys, but a non-null context must carry contentInfo.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.groot.GrootConstants.Monetization;
import ru.valvonex.framework.model.groot.GrootConstants.Props;

public abstract class GrootContentData extends BaseGrootTrackData {
    /**
     * Protected so subclasses can compare ids against the same sentinel that fillJsonProps skips.
     */
    protected static final int INVALID_ID = -1;

    private final GrootContentContext mContentContext;
    private final boolean mAuthorizedUser;

    public GrootContentData(String event, int previousSectionId, int blockId, GrootContentContext contentContext) {
        super(event, previousSectionId, blockId);

        // Captured at construction, so later sign-in changes do not alter this event.
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();

        mContentContext = contentContext;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        final int promoId = GrootHelper.getCurrentMainPromoId();
        if (promoId > 0) {
            json.put(Props.PROMO_ID, promoId);
        }

        ContentPaidType[] contentPaidTypes = null;
        if (mContentContext != null) {
            // A context without contentInfo fails here with a JUnit AssertionFailedError, before
            // any id is read.
            Assert.assertNotNull(mContentContext.contentInfo);

            if (mContentContext.rotatorId != INVALID_ID) {
                json.put(Props.ROTATOR_ID, mContentContext.rotatorId);
            }

            final Pair<Integer, Integer> idWithCompilation = getContentAndCompilationIds();
            if (idWithCompilation.first != INVALID_ID) {
                json.put(Props.CONTENT_ID, idWithCompilation.first);
            }
            if (idWithCompilation.second != INVALID_ID) {
                json.put(Props.COMPILATION_ID, idWithCompilation.second);
            }

            // Stays null when there is no context and is then passed as null to the
            // ContentPaidType checks.
            contentPaidTypes = mContentContext.contentInfo.content_paid_types;
        }

        json.put(Props.AUTHORIZED_USER, mAuthorizedUser ? 1 : 0);

            json.put(Monetization.AVOD, ContentPaidType.hasAvod(contentPaidTypes) ? 1 : 0);
            json.put(Monetization.EST, ContentPaidType.hasEst(contentPaidTypes) ? 1 : 0);
            json.put(Monetization.TVOD, ContentPaidType.hasTvod(contentPaidTypes) ? 1 : 0);
            json.put(Monetization.SVOD, ContentPaidType.hasSvod(contentPaidTypes) ? 1 : 0);
    }

    /**
     * Call only with a non-null context whose contentInfo is set; fillJsonProps calls it inside
     * that branch. Without a player video, a video with id 42 gives (42, -1) and a compilation
     * with id 42 gives (-1, 42); a player video with id 7 in compilation 3 gives (7, 3).
     */
    protected Pair<Integer, Integer> getContentAndCompilationIds() {
        final int contentId;
        int compilationId;

        // When a video for the player is set, its id and compilation take precedence.
        if (mContentContext.contentInfo.videoForPlayer == null) {
            if (mContentContext.contentInfo.isVideo) {
                contentId = mContentContext.contentInfo.id;
                compilationId = INVALID_ID;
            } else {
                contentId = INVALID_ID;
                compilationId = mContentContext.contentInfo.id;
            }
        } else {
            contentId = mContentContext.contentInfo.videoForPlayer.id;
            compilationId = mContentContext.contentInfo.videoForPlayer.compilation;
        }

        return new Pair<>(contentId, compilationId);
    }
}
