/*
 * Payment error event: it extends the shared payment data with a reason string and a numeric error
 * code, both appended after the base properties.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayPaymentErrorData extends GrootBaseGPlayPaymentData {

    /**
     * Two reason strings for callers to pass; the constructor accepts any string, so these values
     * are offered but not enforced.
     */
    public static final String REASON_ERROR = "error";
    public static final String REASON_CLOSED = "closed";

    private final String mReason;
    private final int mErrorCode;

    public GrootGPlayPaymentErrorData(int userId, int subsiteId, GrootContentContext grootContentContext,
                                      IPurchaseItem product, GrootConstants.Source source,
                                      String reason, int errorCode) {
        super("payment_error", userId, subsiteId, grootContentContext, product, source);
        mReason = reason;
        mErrorCode = errorCode;
    }

    /**
     * Shorthand when no error code is known; the code is then sent as -1.
     */
    public GrootGPlayPaymentErrorData(int userId, int subsiteId, GrootContentContext grootContentContext,
                                      IPurchaseItem product, GrootConstants.Source source,
                                      String reason) {
        this(userId, subsiteId, grootContentContext, product, source, reason, -1);
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        // Base payment properties go first, then reason and code are added; a put with an existing
        // key name replaces that key's earlier value.
        super.fillJsonProps(jsonObject);
        jsonObject.put("reason", mReason);
        jsonObject.put("code", mErrorCode);
    }
}
