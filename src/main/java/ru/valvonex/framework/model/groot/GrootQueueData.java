/*
 * Abstract base for queue events about one content item or compilation. The constructor captures
 * whether the current user is authorized, the item id split by kind, its paid types and a trigger
 * id. fillJsonProps writes these as ids and 0/1 flags. It then writes one key per subclass
 * trigger, set to 1 only for the matching trigger.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;

public abstract class GrootQueueData extends BaseGrootTrackData{

    private final static int INVALID_ID = -1;

    /**
     * Trigger ids for the constructor's triggerId argument, compared against the ids returned by
     * getTriggers.
     */
    public static final int TRIGGER_BUTTON = 0;
    public static final int TRIGGER_PLAYER = 1;
    public static final int TRIGGER_ADS = 2;
    public static final int TRIGGER_SHOW = 3;
    public static final int TRIGGER_SCREEN = 4;

    private final int mCompilationId;
    private final int mContentId;
    private final ContentPaidType[] mPaidTypes;
    private final int mTriggerId;
    private final boolean mAuthorizedUser;

    protected GrootQueueData(String analyticsName, int clientTime, int serverTime, ShortContentInfo info, int triggerId) {
        super(analyticsName, clientTime, serverTime);
        mAuthorizedUser = UserController.getInstance().isCurrentUserIvi();

        // info.id goes into exactly one of the two fields, so the JSON carries either content_id
        // or compilation_id, never both.
        if (info.isVideo) {
            mContentId = info.id;
            mCompilationId = INVALID_ID;
        } else {
            mContentId = INVALID_ID;
            mCompilationId = info.id;
        }
        mPaidTypes = info.content_paid_types;
        mTriggerId = triggerId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("authorizeduser", (mAuthorizedUser) ? 1 : 0);
        if (mContentId != INVALID_ID) {
            json.put("content_id", mContentId);
        }
        if (mCompilationId != INVALID_ID) {
            json.put("compilation_id", mCompilationId);
        }
        json.put("monetization_avod", ContentPaidType.hasAvod(mPaidTypes) ? 1 : 0);
        json.put("monetization_est", ContentPaidType.hasEst(mPaidTypes) ? 1 : 0);
        json.put("monetization_tvod", ContentPaidType.hasTvod(mPaidTypes) ? 1 : 0);
        json.put("monetization_svod", ContentPaidType.hasSvod(mPaidTypes) ? 1 : 0);

        for(Pair<String, Integer> trigger : getTriggers()) {
            // The Integer is unboxed for the comparison, so values match by number. For example,
            // with mTriggerId 2 only the pair holding 2 gets 1 and every other key gets 0.
            json.put(trigger.first, (trigger.second == mTriggerId) ? 1 : 0);
        }
    }

    /**
     * Each subclass returns its key-to-trigger-id pairs; every key is written, so the array must
     * not be null.
     */
    protected abstract Pair<String, Integer>[] getTriggers();

}
