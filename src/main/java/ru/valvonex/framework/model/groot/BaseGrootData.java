/*
 * Base for events serialised to JSON. The constructor captures a generated uid, the event name, an
 * optional subsite id and the current user's id. toJson writes the common fields and then hands
 * the same object to the subclass's fillJson.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;

public abstract class BaseGrootData implements GrootData {

    private static final String NAME = "name";
    private static final String SUBSITE_ID = "subsite_id";
    private static final String IVI_ID = "ivi_id";

    /**
     * Protected so subclasses can write it into their own output.
     */
    protected final String mUid;
    private final String mName;
    private final String mSubsiteId;
    private final int mIviId;

    /**
     * The name must be non-empty. A subsite id of -1 means none and is stored as null. The user id
     * is read once here, so a later login or logout does not change an event that is already
     * built.
     */
    public BaseGrootData(String name, int subsiteId) {
        Assert.assertFalse("TextUtils.isEmpty(name) : 4028818A542F5FA3015437B9B0A70009", TextUtils.isEmpty(name));
        mUid = GrootHelper.getGrootUUID();
        mName = name;
        mSubsiteId = subsiteId != -1 ? Integer.toString(subsiteId) : null;
        final User user = UserController.getInstance().getCurrentUser();
        mIviId = user != null ? user.id : -1;
    }

    /**
     * Final so every event keeps the common fields. A JSONException from these fields or from
     * fillJson throws away the partial output and returns an empty object.
     */
    @Override
    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put(NAME, mName);
            if (!TextUtils.isEmpty(mSubsiteId)) {
                json.put(SUBSITE_ID, mSubsiteId);
            }
            if (mIviId != -1) {
                json.put(IVI_ID, mIviId);
            }
            fillJson(json);
        } catch (JSONException e) {
            L.e(e);
            return new JSONObject();
        }
        return json;
    }

    protected abstract void fillJson(JSONObject json) throws JSONException;

}
