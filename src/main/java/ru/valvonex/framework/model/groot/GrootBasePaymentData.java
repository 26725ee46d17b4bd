/*
 * Collects the properties shared by every payment analytics event and writes them into a JSON
 * object. The constructor rejects a null source or purchase item. It then copies the user's
 * authorization state and the rotator, content and compilation ids out of the optional content
 * context into final fields, using -1 for anything absent. fillJsonProps later turns those fields,
 * the purchase item's paid type, object type, quality and price, the payment method and each
 * operator name into keys, skipping -1 ids and empty strings. Subclasses extend fillJsonProps and
 * may override getPrice.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.groot.GrootConstants.Monetization;
import ru.valvonex.framework.model.groot.GrootConstants.Props;
import ru.valvonex.framework.model.groot.GrootConstants.Source;

public abstract class GrootBasePaymentData extends BaseGrootTrackData {
    /**
     * Marks an unknown id; fillJsonProps omits any id field holding this value instead of sending
     * it.
     */
    private static final int INVALID_ID = -1;

    protected final IPurchaseItem mPurchaseItem;
    private final Source mSource;
    private final String mPaymentMethod;
    private final String[] mOperators;

    private final boolean mAuthorizedUser;
    private final int mRotatorId;
    private final int mContentId;
    private final int mCompilationId;

    protected GrootBasePaymentData(String event, int previousSectionId, int blockId, GrootContentContext contentContext,
                                   IPurchaseItem purchaseItem, Source source, String paymentMethod, String... operators) {
        super(event, previousSectionId, blockId);

        if (source == null) {
            throw new IllegalArgumentException("Argument source must not be null!");
        }

        if (purchaseItem == null) {
            throw new IllegalArgumentException("Argument purchaseItem must not be null!");
        }

        // Read once here, so the event reports the authorization state at creation even if the
        // user signs in or out before the JSON is built.
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();

        if (contentContext != null) {
            mRotatorId = contentContext.rotatorId;

            // contentInfo.isVideo decides which single id is set: a video with id 42 gives content
            // id 42 and compilation -1, while a non-video with id 42 gives the reverse.
            if (contentContext.contentInfo != null) {
                if (contentContext.contentInfo.isVideo) {
                    mContentId = contentContext.contentInfo.id;
                    mCompilationId = INVALID_ID;
                } else {
                    mContentId = INVALID_ID;
                    mCompilationId = contentContext.contentInfo.id;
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
        mSource = source;
        mPaymentMethod = paymentMethod;

        // The error and initiated subclasses pass one operator that may be null, which arrives
        // here as a one-element array holding null; the loop in fillJsonProps skips such entries.
        mOperators = operators;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        final int promoId = GrootHelper.getCurrentMainPromoId();
        if (promoId > 0) {
            json.put(Props.PROMO_ID, promoId);
        }

        json.put(Props.AUTHORIZED_USER, mAuthorizedUser ? 1 : 0);
        json.put(Props.SOURCE, mSource.Value);
        if (mRotatorId != INVALID_ID) {
            json.put(Props.ROTATOR_ID, mRotatorId);
        }
        if (mContentId != INVALID_ID) {
            json.put(Props.CONTENT_ID, mContentId);
        }
        if (mCompilationId != INVALID_ID) {
            json.put(Props.COMPILATION_ID, mCompilationId);
        }
        final ContentPaidType type = mPurchaseItem.getPaidType();
        // A null paid type is reported as AVOD; for an SVOD item the four flags come out as avod
        // 0, est 0, tvod 0, svod 1.
        json.put(Monetization.AVOD, (type == ContentPaidType.AVOD || type == null) ? 1 : 0);
        json.put(Monetization.EST, (type == ContentPaidType.EST) ? 1 : 0);
        json.put(Monetization.TVOD, (type == ContentPaidType.TVOD) ? 1 : 0);
        json.put(Monetization.SVOD, (type == ContentPaidType.SVOD) ? 1 : 0);
        json.put(Monetization.OBJECT_TYPE, mPurchaseItem.getObjectType().getToken());
        // Goes through getPrice so a subclass can substitute the price for its payment method.
        json.put(Props.PRICE, getPrice());
        if (type == ContentPaidType.SVOD) {
            json.put(Monetization.M_SVOD, 1);
            if (mPurchaseItem.isTrial()) {
                json.put(Props.IS_TRYBUY, 1);
            }
        }
        final ProductQuality quality = mPurchaseItem.getQuality();
        if (quality != null) {
            json.put(Props.QUALITY, quality.Token.toLowerCase());
        }
        if (!TextUtils.isEmpty(mPaymentMethod)) {
            json.put(Props.PAYMENT_METHOD, mPaymentMethod);
        }
        if (mOperators != null) {
            // Each non-empty operator becomes its own lowercased key set to 1, so "ABC" adds
            // "abc": 1.
            for (String operator : mOperators) {
                if (!TextUtils.isEmpty(operator)) {
                    json.put(operator.toLowerCase(), 1);
                }
            }
        }
    }

    protected int getPrice() {
        return mPurchaseItem.getPrice();
    }
}
