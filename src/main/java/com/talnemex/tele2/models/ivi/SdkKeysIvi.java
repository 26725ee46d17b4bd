/*
 * Selects the SDK key set for an app version from Android resources. getSdkKeys checks the version
 * against four resource integers, and createByVersion then reads the matching two keys and
 * signature strings. The constructor validates its arguments, so each instance it returns has a
 * non-zero version and non-empty keys. Value equality covers all four fields.
 */
package com.talnemex.tele2.models.ivi;

import android.content.res.Resources;
import android.text.TextUtils;

import com.talnemex.tele2.R;

import junit.framework.Assert;

public class SdkKeysIvi {
    /**
     * Lists the supported version resources. getSdkKeys goes on only when the given version equals
     * one of their values, and createByVersion needs a branch for each entry.
     */
    public static final int[] SUPPORTS_KEY_RESOURCES = {
            R.integer.app_version_phone_kids,
            R.integer.app_version_tablet_kids,
            R.integer.app_version_phone_adult,
            R.integer.app_version_tablet_adult
    };

    public final int mAppVersion;
    public final String mKeyOne;
    public final String mKeyTwo;
    public final String mKeySignature;

    public SdkKeysIvi(int appVersion, String keyOne, String keyTwo, String keySignature) {
        mAppVersion = appVersion;
        mKeyOne = keyOne;
        mKeyTwo = keyTwo;
        mKeySignature = keySignature;
        // Validation runs after the assignments. A failing check throws junit's
        // AssertionFailedError, so the caller never receives that object.
        checkParams(appVersion, keyOne, keyTwo, keySignature);
    }

    private void checkParams(int appVersion, String keyOne, String keyTwo, String keySignature) {
        Assert.assertFalse(appVersion == 0);
        Assert.assertFalse(TextUtils.isEmpty(keyOne));
        Assert.assertFalse(TextUtils.isEmpty(keyTwo));
        Assert.assertFalse(TextUtils.isEmpty(keySignature));
    }

    public static SdkKeysIvi getSdkKeys(int appVersion, Resources resources) {
        // Returns null when there are no resources or when the version matches no supported
        // resource value. For example, a version equal to app_version_tablet_adult matches the
        // fourth entry and proceeds to createByVersion.
        if (resources == null) return null;
        for (int appVersionId : SUPPORTS_KEY_RESOURCES) {
            if (resources.getInteger(appVersionId) == appVersion) return createByVersion(appVersion, resources);
        }
        return null;
    }

    private static SdkKeysIvi createByVersion(int appVersion, Resources resources) {
        String keyOne = null;
        String keyTwo = null;
        String signature = null;
        // Branches are tried in the same order as the array, so if two resource integers share a
        // value, the first branch wins. A version that matches none leaves all three strings null.
        if (appVersion == resources.getInteger(R.integer.app_version_phone_kids)) {
            keyOne = resources.getString(R.string.key_one_android_phone_kids);
            keyTwo = resources.getString(R.string.key_two_android_phone_kids);
            signature = resources.getString(R.string.key_signature_android_phone_kids);
        } else if (appVersion == resources.getInteger(R.integer.app_version_tablet_kids)) {
            keyOne = resources.getString(R.string.key_one_android_table_kids);
            keyTwo = resources.getString(R.string.key_two_android_table_kids);
            signature = resources.getString(R.string.key_signature_android_table_kids);
        } else if (appVersion == resources.getInteger(R.integer.app_version_phone_adult)) {
            keyOne = resources.getString(R.string.key_one_android_phone_adult);
            keyTwo = resources.getString(R.string.key_two_android_phone_adult);
            signature = resources.getString(R.string.key_signature_android_phone_adult);
        } else if (appVersion == resources.getInteger(R.integer.app_version_tablet_adult)) {
            keyOne = resources.getString(R.string.key_one_android_table_adult);
            keyTwo = resources.getString(R.string.key_two_android_table_adult);
            signature = resources.getString(R.string.key_signature_android_table_adult);
        }
        // Returns null instead of constructing when any string is empty, so this path never
        // reaches the constructor's assertions.
        return TextUtils.isEmpty(keyOne) || TextUtils.isEmpty(keyTwo) || TextUtils.isEmpty(signature)
                ? null
                : new SdkKeysIvi(appVersion, keyOne, keyTwo, signature);
    }

    @Override
    public String toString() {
        return "SdkKeysIvi{" +
                "mAppVersion=" + mAppVersion +
                ", mKeyOne='" + mKeyOne + '\'' +
                ", mKeyTwo='" + mKeyTwo + '\'' +
                ", mKeySignature='" + mKeySignature + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkKeysIvi sdkKeysIvi = (SdkKeysIvi) o;

        if (mAppVersion != sdkKeysIvi.mAppVersion) return false;
        if (mKeyOne != null ? !mKeyOne.equals(sdkKeysIvi.mKeyOne) : sdkKeysIvi.mKeyOne != null)
            return false;
        if (mKeyTwo != null ? !mKeyTwo.equals(sdkKeysIvi.mKeyTwo) : sdkKeysIvi.mKeyTwo != null)
            return false;
        return !(mKeySignature != null ? !mKeySignature.equals(sdkKeysIvi.mKeySignature) : sdkKeysIvi.mKeySignature != null);

    }

    @Override
    public int hashCode() {
        int result = mAppVersion;
        result = 31 * result + (mKeyOne != null ? mKeyOne.hashCode() : 0);
        result = 31 * result + (mKeyTwo != null ? mKeyTwo.hashCode() : 0);
        result = 31 * result + (mKeySignature != null ? mKeySignature.hashCode() : 0);
        return result;
    }
}
