/*
 * Base for in-app payment events. The constructor requires a purchase item and resolves
 * authorization, source, and the rotator, content or compilation id from the optional context,
 * storing -1 for anything absent. fillJsonProps writes those ids, monetization flags from the
 * item's paid type, a trial marker and price for that type, and a fixed inapp payment method.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.UserController;

public abstract class GrootBaseGPlayPaymentData extends BaseGrootTrackData {

    private static final int INVALID_ID = -1;

    private final boolean mAuthorizedUser;
    private final GrootConstants.Source mSource;
    private final int mRotatorId;
    private final int mContentId;
    private final int mCompilationId;
    private final IPurchaseItem mPurchaseItem;

    /**
     * Keyed by enum ordinal, and AVOD has no entry. The double-brace initialiser creates an
     * anonymous SparseArray subclass.
     */
    private static final SparseArray<String> PAID_TYPE_TO_PRICE_PARAM_MAP = new SparseArray<String>(){{
        put(ContentPaidType.EST.ordinal(), "price_est");
        put(ContentPaidType.TVOD.ordinal(), "price_tvod");
        put(ContentPaidType.SVOD.ordinal(), "price_svod");
    }};

    protected GrootBaseGPlayPaymentData(String name, int appVersion, int subsiteId,
            GrootContentContext context, IPurchaseItem purchaseItem,
            GrootConstants.Source source) {
        super(name, appVersion, subsiteId);
        // Thrown before any field is set, so no payment event is ever built without an item.
        if (purchaseItem == null) {
            throw new IllegalArgumentException("Argument purchaseItem must not be null!");
        }
        final UserController userController = UserController.getInstance();
        mAuthorizedUser = userController.isCurrentUserIvi();

        mSource = source;
        // A null contentInfo is allowed here and videoForPlayer is not consulted: isVideo selects
        // a content id, otherwise the id is taken as a compilation id.
        if (context != null) {
            mRotatorId = context.rotatorId;
            if (context.contentInfo != null) {
                if (context.contentInfo.isVideo) {
                    mContentId = context.contentInfo.id;
                    mCompilationId = INVALID_ID;
                } else {
                    mContentId = INVALID_ID;
                    mCompilationId = context.contentInfo.id;
                }
            } else {
                mContentId = INVALID_ID;
                mCompilationId = INVALID_ID;
            }
        } else {
            mRotatorId = INVALID_ID;
            mContentId = INVALID_ID;
            mCompilationId = INVALID_ID;
        }

        mPurchaseItem = purchaseItem;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        final int promoId = GrootHelper.getCurrentMainPromoId();
        if (promoId > 0) {
            json.put("promo_id", promoId);
        }
        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);

        if (mSource != null) {
            json.put("source", mSource.Value);
        }

        if (mRotatorId != -1) {
            json.put("rotator_id", mRotatorId);
        }

        if (mContentId != -1) {
            json.put("content_id", mContentId);
        }

        if (mCompilationId != -1) {
            json.put("compilation_id", mCompilationId);
        }

        final ContentPaidType paidType = mPurchaseItem.getPaidType();
        // A null paid type counts as AVOD.
        json.put("monetization_avod", paidType == ContentPaidType.AVOD || paidType == null ? 1 : 0);
        json.put("monetization_est", paidType == ContentPaidType.EST ? 1 : 0);
        json.put("monetization_tvod", paidType == ContentPaidType.TVOD ? 1 : 0);
        json.put("monetization_svod", paidType == ContentPaidType.SVOD ? 1 : 0);

        // For SVOD, m_svod is always added and is_trybuy only for a trial item. Example: a trial
        // SVOD item at 399 yields monetization_svod=1, is_trybuy=1, m_svod=1 and price_svod=399.
        if (paidType == ContentPaidType.SVOD) {
            if (mPurchaseItem.isTrial()) {
                json.put("is_trybuy", 1); //trial check
            }
            json.put("m_svod", 1);
        }
        if (paidType != null) {
            // Types with no map entry, such as AVOD, get no price key.
            final String priceParam = PAID_TYPE_TO_PRICE_PARAM_MAP.get(paidType.ordinal());
            if (!TextUtils.isEmpty(priceParam)) {
                json.put(priceParam, mPurchaseItem.getPrice());
            }
        }
        json.put("payment_method", "inapp");
    }

}
