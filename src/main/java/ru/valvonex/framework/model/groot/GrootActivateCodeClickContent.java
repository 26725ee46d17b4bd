/*
 * Extends the activate-code click event with content context. It adds the user's authorization,
 * the current promo, rotator, content or compilation ids and which monetization types the content
 * offers. Ids are resolved once in the constructor, with -1 meaning absent, and are written after
 * the parent's source and price fields.
 */
package ru.valvonex.framework.model.groot;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.UserController;

public class GrootActivateCodeClickContent extends GrootActivateCodeClick {

    private final boolean mAuthorizedUser;

    private final ContentPaidType[] mPaidTypes;

    private final int mRotatorId;
    private final int mContentId;
    private final int mCompilationId;

    private static final int INVALID_ID = -1;

    /**
     * With a context, contentInfo must be set. If it carries videoForPlayer, both ids come from
     * that video; otherwise a video gives a content id and anything else a compilation id.
     * Example: a compilation with id 7 and no videoForPlayer sends compilation_id=7 and no
     * content_id.
     */
    public GrootActivateCodeClickContent(int appVersion, int subsiteId,
            GrootContentContext context, IPurchaseItem[] purchaseItems,
            GrootConstants.Source source) {
        super(appVersion, subsiteId, purchaseItems, source);
        final UserController userController = UserController.getInstance();
        mAuthorizedUser = userController.isCurrentUserIvi();
        if (context != null) {
            Assert.assertNotNull(context.contentInfo);
            mRotatorId = context.rotatorId;
            if (context.contentInfo.videoForPlayer == null) {
                if (context.contentInfo.isVideo) {
                    mContentId = context.contentInfo.id;
                    mCompilationId = INVALID_ID;
                } else {
                    mContentId = INVALID_ID;
                    mCompilationId = context.contentInfo.id;
                }
            } else {
                mContentId = context.contentInfo.videoForPlayer.id;
                mCompilationId = context.contentInfo.videoForPlayer.compilation;
            }
            mPaidTypes = context.contentInfo.content_paid_types;
        } else {
            mRotatorId = INVALID_ID;
            mContentId = INVALID_ID;
            mCompilationId = INVALID_ID;
            mPaidTypes = null;
        }
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // Read when serialised and sent only if positive.
        final int promoId = GrootHelper.getCurrentMainPromoId();
        if (promoId > 0) {
            json.put("promo_id", promoId);
        }
        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);

        if (mRotatorId != -1) {
            json.put("rotator_id", mRotatorId);
        }

        if (mContentId != -1) {
            json.put("content_id", mContentId);
        }

        if (mCompilationId != -1) {
            json.put("compilation_id", mCompilationId);
        }

        // The four monetization flags are always written as 1 or 0, unlike the ids, which are left
        // out when -1.
        json.put("monetization_avod", ContentPaidType.hasAvod(mPaidTypes) ? 1 : 0);
        json.put("monetization_est", ContentPaidType.hasEst(mPaidTypes) ? 1 : 0);
        json.put("monetization_tvod", ContentPaidType.hasTvod(mPaidTypes) ? 1 : 0);
        json.put("monetization_svod", ContentPaidType.hasSvod(mPaidTypes) ? 1 : 0);
    }

}
