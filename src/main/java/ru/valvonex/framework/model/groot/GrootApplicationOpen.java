/*
 * Application-open event whose name is chosen by the caller. It records whether a real user is
 * signed in, the open time in seconds, and an A/B label looked up from a stored preference.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;

public class GrootApplicationOpen extends BaseGrootTrackData {

    private final boolean mAuthorizedUser;
    private final long mOpenTime;

    public GrootApplicationOpen(String name, int appVersion, int subsiteId) {
        super(name, appVersion, subsiteId);
        final User currentUser = UserController.getInstance().getCurrentUser();

        // No user and a VerimatrixUser both count as not authorized.
        mAuthorizedUser = currentUser != null && !(currentUser instanceof VerimatrixUser);
        // Seconds since the epoch, unlike the envelope's ts, which is in milliseconds.
        mOpenTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {

        json.put("authorizeduser", mAuthorizedUser ? 1 : 0);
        json.put("open_time", mOpenTime);

        final PreferencesManager preferencesManager = PreferencesManager.getInst();

        // The stored value is a key into AB_RECS. Nothing is sent when the preference is empty or
        // unset.
        final String abTests = preferencesManager.get("PREF_REC_SERVICE", "");
        if (!TextUtils.isEmpty(abTests)) {
            json.put("abtest", GrootConstants.Props.AB_RECS.get(abTests));
        }
    }
}
