/*
 * Snapshot of one CPA event: the constructor reads the stored referer and the current user id at
 * construction time, and createData turns that snapshot into request parameters for sending.
 */
package ru.valvonex.framework.model.cpa;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.api.RequestBuilder;

public class CpaData {

    private static final String PARTNER = "partner";
    private static final String USER_ID = "user_id";
    private static final String ACTION = "action";
    private static final String CONTENT_ID = "content_id";
    private static final String PRODUCT_ID = "product_id";

    private static final String UTM_MEDIUM = "utm_medium";
    private static final String UTM_TERM = "utm_term";
    private static final String UTM_SOURCE = PARTNER;

    /**
     * Marker for no content id; the product-only constructor uses it, and createData then leaves
     * content_id out.
     */
    private static final int UNDEFINED_CONTENT_ID = -1;

    public final String UtmSource;
    public final String UtmTerm;
    public final String UtmMedium;
    public final int UserId;
    public final String Action;
    public final int ContentId;
    public final String ProductId;

    public CpaData(Action action, int contentId, String productId) {
        final CpaReferer referer = CpaHelper.getReferer();
        UtmSource = referer.getUtmSource();
        UtmTerm = referer.getUtmTerm();
        UtmMedium = referer.getUtmMedium();

        final UserController userController = UserController.getInstance();
        UserId = userController.getCurrentUserId();

        // The action's string form is what goes into the action parameter.
        Action = action.toString();
        ContentId = contentId;
        ProductId = productId;
    }

    public CpaData(Action action, int contentId) {
        this(action, contentId, null);
    }

    public CpaData(Action action, String productId) {
        this(action, UNDEFINED_CONTENT_ID, productId);
    }

    /**
     * Partner, user id and action are always sent, content id only when it is not -1 and product
     * id only when not null; utm term and medium are kept in the object but not sent.
     */
    public RequestBuilder createData() {
        final RequestBuilder params = new RequestBuilder();
        params.putParam(PARTNER, UtmSource);
        params.putParam(USER_ID, UserId);
        params.putParam(ACTION, Action);
        if (ContentId != UNDEFINED_CONTENT_ID) params.putParam(CONTENT_ID, ContentId);
        if (ProductId != null) params.putParam(PRODUCT_ID, ProductId);
        return params;
    }

    @Override
    public String toString() {
        // Includes utm term, which the request parameters leave out.
        return PARTNER + "=" + UtmSource + ", "
                + UTM_TERM + "=" + UtmTerm + ", "
                + USER_ID + "=" + UserId + ", "
                + ACTION + "=" + Action + ", "
                + CONTENT_ID + "=" + ContentId + ", "
                + PRODUCT_ID + "=" + ProductId;
    }
}
