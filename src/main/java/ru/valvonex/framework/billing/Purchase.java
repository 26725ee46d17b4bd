/*
 * Wraps one in-app purchase given as JSON plus signature: the constructor keeps the raw JSON,
 * signature and item type, and copies orderId, productId, developerPayload and a token out of the
 * parsed object. Malformed JSON makes the constructor throw JSONException.
 */
package ru.valvonex.framework.billing;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.L;

public class Purchase {
    public final String Token;
    public final String OriginalJson;
    public final String ItemType;
    public final String OrderId;
    public final String ProductId;
    public final String DeveloperPayload;
    public final String Signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        L.d("Creating Purchase. JsonPurchaseInfo: ", jsonPurchaseInfo);

        ItemType = itemType;
        Signature = signature;
        OriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(OriginalJson);
        OrderId = o.optString("orderId");
        ProductId = o.optString("productId");
        DeveloperPayload = o.optString("developerPayload");
        // The token key wins and purchaseToken is read only as its fallback; a key missing from
        // the JSON yields the optString default instead of null.
        Token =  o.optString("token", o.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + ItemType + "):" + OriginalJson;
    }

    public static final String CONTENT_ID = "content_id";
    public static final String USER_ID = "user_id";
    public static final String APP_VERSION = "app_version";
    public static final String PRODUCT_ID = "product_identifier";
}
