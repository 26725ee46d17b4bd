/*
 * Keeps the signed-in users in memory in two slots, an mIviUser and a VerimatrixUser, mirrors each
 * into PreferencesManager and answers billing queries for whichever one is current. getInstance
 * builds the single instance and loads both users from preferences, moving legacy entries to the
 * new keys along the way. The mIviUser slot always takes precedence: getCurrentUser, every billing
 * method and the user handed to CpaManager fall back to the VerimatrixUser only while mIviUser is
 * null. Setters and resets keep the field, the stored copy and CpaManager in step, and post
 * Presenter messages so views can refresh.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.value.LoginJoinType;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class UserController implements SubscriptionProvider {
    private static final String PREF_TIME_UPDATE = "pref_time_update";
    private static final String PREF_CURRENT_USER_JSON = "pref_current_user_json";
    private static final String PREF_CURRENT_VK_TOKEN = "pref_current_token";
    private static final String PREF_CURRENT_VK_MY_ID = "pref_current_my_id";
    public static final String PREF_VK_MID = "pref_vk_mid";
    public static final String PREF_VK_SID = "pref_vk_sid";
    public static final String PREF_VK_SECRET = "pref_vk_secret";

    // Legacy keys, migrated to the JSON keys on first read.
    private static final String PREF_CURRENT_USER_OLD = "pref_current_user";
    private static final String PREF_CURRENT_VERIMATRIX_USER_JSON_OLD = "pref_verimatrix_session_json";

    private static final String PREF_CURRENT_VERIMATRIX_USER_JSON = "pref_verimatrix_session_json_no_mac";

    private static final Object sync = new Object();
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built controller once the
     * reference is non-null.
     */
    private static volatile UserController instance = null;

    private User mIviUser = null;
    private VerimatrixUser mVerimatrixUser = null;

    public static UserController getInstance() {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    // The controller is built and loaded into a local before it is published, so
                    // other threads never see it before initFromPreferences has run.
                    final UserController controller = new UserController();
                    controller.initFromPreferences();
                    instance = controller;
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void initFromPreferences() {
        // Only the mIviUser key has a legacy key to migrate from; the VerimatrixUser read passes
        // null and so only ever reads the new key.
        mIviUser = readUserFromPreferences(PREF_CURRENT_USER_JSON, PREF_CURRENT_USER_OLD, User.class);
        mVerimatrixUser = readUserFromPreferences(PREF_CURRENT_VERIMATRIX_USER_JSON, null, VerimatrixUser.class);
        // Uses the same precedence as getCurrentUser, so CpaManager receives the mIviUser when one
        // was stored and the VerimatrixUser otherwise.
        CpaManager.getInstance().setUser(mIviUser != null ? mIviUser : mVerimatrixUser);
    }

    private static final String MARSHALL_ENCODING = "ISO-8859-1";

    /**
     * Reads a user stored in the legacy Parcel-marshalled format.
     */
    @SuppressWarnings("unchecked")
    public static <T extends User> T unmarshallOld(String sSerializedUser, Class<T> cl) throws InstantiationException, IllegalAccessException {
        T result = null;
        final byte[] buffer;
        try {
            // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so a string built from the
            // marshalled bytes turns back into the same bytes.
            buffer = sSerializedUser.getBytes(MARSHALL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return null;
        }

        final Parcel parcel = Parcel.obtain();
        // The reads below must follow the exact order and types the old writer used; a single
        // mismatch shifts every later field.
        try {
            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            // Needs an accessible no-argument constructor, otherwise newInstance throws
            // InstantiationException or IllegalAccessException to the caller.
            result = cl.newInstance();
            result.avatar = parcel.readString();
            result.basic = parcel.readFloat();
            result.birthday = parcel.readString();
            result.bonus = parcel.readFloat();
            result.confirmed = parcel.readInt();
            result.email = parcel.readString();
            result.email_real = parcel.readInt();
            result.firstname = parcel.readString();
            result.gender = parcel.readInt();
            result.id = parcel.readInt();
            // Cleared so that joins set up by the new instance do not survive; only the three flag
            // bytes below decide the joins.
            result.joined.clear();
            // Each flag is one byte and only the value 1 adds a join: bytes 1, 0, 1 give FACEBOOK
            // and TWITTER.
            if (parcel.readByte() == 1)
                result.addJoin(LoginJoinType.FACEBOOK);
            if (parcel.readByte() == 1)
                result.addJoin(LoginJoinType.VKONTAKTE);
            if (parcel.readByte() == 1)
                result.addJoin(LoginJoinType.TWITTER);
            result.lastname = parcel.readString();
            result.session = parcel.readString();
        } finally {
            // Recycled in finally so the pooled Parcel goes back even when a read or newInstance
            // throws.
            parcel.recycle();
        }
        return result;
    }

    @Nullable
    private static <T extends User> T readUserFromPreferences(@NonNull String newKey, @Nullable String oldKey, @NonNull Class<T> type) {
        T user = null;
        final PreferencesManager prefs = PreferencesManager.getInst();
        final String serializedUser = prefs.get(newKey, null);
        // A value under the new key wins, and the legacy key is then left untouched.
        if (!TextUtils.isEmpty(serializedUser)) {
            user = (T) Jsoner.read(serializedUser);
        } else if(!TextUtils.isEmpty(oldKey)) {
            final String oldSerializedUser = prefs.get(oldKey, null);
            if (!TextUtils.isEmpty(oldSerializedUser)) {
                try {
                    // The legacy value is first tried in the newer format and only then as a
                    // marshalled Parcel; failures in either are logged, not thrown.
                    user = Jsoner.read(oldSerializedUser, type);
                } catch (Exception e) {
                    L.e(e);
                }
                if (user == null) {
                    try {
                        user = (T) unmarshallOld(oldSerializedUser, type);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
                // The result is rewritten under the new key, or the new key is cleared when
                // neither format could be read.
                if (user != null) {
                    prefs.put(newKey, Jsoner.toString(user));
                } else {
                    prefs.remove(newKey);
                }
            }
            // Removed even when its value was empty or unreadable, so the migration is attempted
            // at most once.
            prefs.remove(oldKey);
        }

        return user;
    }

    public boolean isRenewEnabled() {
        final IviPurchase iviPurchase = getActiveSubscription();
        // False when there is no current user or it has no active subscription.
        return iviPurchase != null && iviPurchase.renew_enabled;
    }

    public void setTimeUpdate(long timeUpdate) {
        PreferencesManager.getInst().put(PREF_TIME_UPDATE, timeUpdate);
    }

    public long getTimeUpdate() {
        // Returns 0 until setTimeUpdate has stored a value or after resetIviUser removed it.
        return PreferencesManager.getInst().get(PREF_TIME_UPDATE, 0L);
    }

    public void setCurrentVkToken(String token, String id) {
        final PreferencesManager manager = PreferencesManager.getInst();
        manager.put(PREF_CURRENT_VK_TOKEN, token);
        manager.put(PREF_CURRENT_VK_MY_ID, id);
    }

    public String getCurrentToken() {
        // An empty string means no token has been stored or it was removed by resetIviUser.
        return PreferencesManager.getInst().get(PREF_CURRENT_VK_TOKEN, "");
    }

    public String getCurrentMyUid() {
        return PreferencesManager.getInst().get(PREF_CURRENT_VK_MY_ID, "");
    }

    public void saveUpdatedUserSettings(User updatedUser) {
        // Compares references, not equals: the caller must pass the exact instance held here,
        // otherwise the assertion fails. If both slots hold that same instance, only the mIviUser
        // key is written.
        Assert.assertTrue(updatedUser == mIviUser || updatedUser == mVerimatrixUser);
        if (mIviUser == updatedUser) {
            PreferencesManager.getInst().put(PREF_CURRENT_USER_JSON, Jsoner.toString(mIviUser));
        } else {
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER_JSON, Jsoner.toString(mVerimatrixUser));
        }
    }

    public User getIviUser() {
        return mIviUser;
    }

    public void setIviUser(User iviUser) {
        // Null clears only the field; the stored JSON stays until resetIviUser removes it, and
        // CpaManager falls back to the VerimatrixUser.
        if (iviUser == null) {
            mIviUser = null;
            BaseUtils.DeviceParameters.INSTANCE.updateUserParams(Presenter.getInst().getApplicationContext());
            CpaManager.getInstance().setUser(mVerimatrixUser);
        } else if (!iviUser.equals(mIviUser)) {
            mIviUser = iviUser;
            BaseUtils.DeviceParameters.INSTANCE.updateUserParams(Presenter.getInst().getApplicationContext());
            Crashlytics.setUserEmail(mIviUser.email);
            // The crash reporting identifier is the id with a prefix, e.g. id 42 gives ivi_42.
            Crashlytics.setUserIdentifier("ivi_" + mIviUser.id);
            Crashlytics.setUserName(mIviUser.getUserName());
            PreferencesManager.getInst().put(PREF_CURRENT_USER_JSON, Jsoner.toString(mIviUser));
            CpaManager.getInstance().setUser(mIviUser);
        }
    }

    public void resetIviUser(IDatabase database) {
        mIviUser = null;
        final PreferencesManager manager = PreferencesManager.getInst();
        manager.remove(PREF_TIME_UPDATE);
        manager.remove(PREF_CURRENT_USER_JSON);
        manager.remove(PREF_CURRENT_VK_TOKEN);
        manager.remove(PREF_CURRENT_VK_MY_ID);
        manager.remove(PREF_VK_MID);
        manager.remove(PREF_VK_SID);
        manager.remove(PREF_VK_SECRET);
        // Besides the user, every stored session value goes: update time, VK token and id, the
        // three VK keys and the database session data.
        database.clearSessionData();
        Presenter.getInst().sendViewMessage(1187, false);
        // The VerimatrixUser, possibly null, becomes the CpaManager user once the mIviUser is
        // gone.
        CpaManager.getInstance().setUser(mVerimatrixUser);
    }

    public VerimatrixUser getVerimatrixUser() {
        return mVerimatrixUser;
    }

    public void setVerimatrixUser(VerimatrixUser verimatrixUser) {
        setVerimatrixUser(verimatrixUser, false);
    }

    public void setVerimatrixUser(VerimatrixUser verimatrixUser, boolean inert) {
        mVerimatrixUser = verimatrixUser;
        // With inert the user is kept in memory but its stored copy is removed, so
        // initFromPreferences will not restore it.
        if (mVerimatrixUser == null || inert) {
            PreferencesManager.getInst().remove(PREF_CURRENT_VERIMATRIX_USER_JSON);
        } else {
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER_JSON, Jsoner.toString(verimatrixUser));
        }
        Presenter.getInst().sendViewMessage(1187, false);
        // CpaManager is only told when no mIviUser is present, because that user takes precedence.
        if (mIviUser == null) {
            CpaManager.getInstance().setUser(verimatrixUser);
        }
    }

    public User getCurrentUser() {
        return mIviUser != null ? mIviUser : mVerimatrixUser;
    }

    public void setCurrentUser(User user) {
        setCurrentUser(user, false);
    }

    public void setCurrentUser(User user, boolean inert) {
        // A null user is ignored, and inert only matters on the VerimatrixUser path.
        if (user != null) {
            if (user instanceof VerimatrixUser) {
                setVerimatrixUser((VerimatrixUser) user, inert);
            } else {
                setIviUser(user);
            }
        }
    }

    public void clearComigoUser() {
        // Only the field is cleared; the stored copy and CpaManager keep their state.
        mVerimatrixUser = null;
    }

    public boolean isCurrentUserIvi() {
        return mIviUser != null;
    }

    public boolean isUserSubscribed() {
        return mIviUser != null && mIviUser.subscribed;
    }

    public int getCurrentUserId() {
        final User user = getCurrentUser();
        // Zero stands for no signed-in user.
        return user != null ? user.id : 0;
    }

    public String getCurrentUserSession() {
        final User user = getCurrentUser();
        return user != null ? user.getSession() : null;
    }

    //region Billing interface
    @Override
    public ProductOptions getSubscriptionOptions() {
        final User user = getCurrentUser();
        // Every billing method below asks the current user and answers null or false when there is
        // none.
        return user != null ? user.getSubscriptionOptions() : null;
    }

    @Override
    public boolean hasSubscriptionPaymentOptions(PsMethod[] types) {
        final User user = getCurrentUser();
        return user != null && user.hasSubscriptionPaymentOptions(types);
    }

    @Override
    public PurchaseOption getSubscriptionPurchaseOption() {
        final User user = getCurrentUser();
        return user != null ? user.getSubscriptionPurchaseOption() : null;
    }

    @Override
    public IviPurchase[] getSubscriptionPurchases() {
        final User user = getCurrentUser();
        return user != null ? user.getSubscriptionPurchases() : null;
    }

    @Override
    public IviPurchase getActiveSubscription() {
        final User user = getCurrentUser();
        return user != null ? user.getActiveSubscription() : null;
    }

    @Override
    public boolean hasActiveSubscription() {
        final User user = getCurrentUser();
        return user != null && user.hasActiveSubscription();
    }
    //endregion //Billing interface

    public void updateUserSubscriptionOptions(@NonNull Context context, int appVersion, @NonNull VersionInfo versionInfo, User user) {
        if (user != null) {
            // The work runs as model message 1127, carrying the context, version data and user; a
            // null user sends nothing.
            Presenter.getInst().sendModelMessage(1127, new IviContext(context, appVersion, versionInfo, user));
        }
    }

    public void updateCurrentUserSubscriptionOptions(@NonNull Context context, int appVersion, @NonNull VersionInfo versionInfo) {
        updateUserSubscriptionOptions(context, appVersion, versionInfo, getCurrentUser());
    }

    public void updateUserIsPersonalizable(User user) {
        if (user != null) {
            // Same pattern as above with model message 1130 and the user alone.
            Presenter.getInst().sendModelMessage(1130, user);
        }
    }

    public void updateCurrentUserIsPersonalizable() {
        updateUserIsPersonalizable(getCurrentUser());
    }
}
