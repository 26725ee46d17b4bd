package com.talnemex.tele2.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VodParamUtils {

    public static final String[] POSTER_FIELDS = new String[]{"id", "poster_originals", "kind"};

    public static final String[] SECTION_FIELDS = new String[]{"id", "title", "images"};

    private static final String LOG_TAG = BradburyLogger.makeLogTag(VodParamUtils.class);

    /**
     * Достает версию приложения ivi из заданного ключа блока.
     *
     * @param blockKey
     * @return -1, если ключ не задан или версия в нем не указана
     */
    public static int getIviAppVersion(final BlockKey blockKey) {
        // -1 means unknown: no key was given, or the key itself holds -1.
        final int result = blockKey != null ? blockKey.mIviAppVersion : -1;
        if (result == -1) {
            BradburyLogger.logWarning(LOG_TAG, " ivi app version invalid. You can have problems with play content");
        }
        return result;
    }

    /**
     * Достает версию приложения (adult или kids) из заданного блока, c учетом девайса (телефон или планшет).
     * Это значение необходимо чтобы получить уровень качества видео с помощью которого получим ссылку на видео.
     *
     * @param block
     * @param resources
     * @return значение из блока, либо adult-значение для текущего девайса, если в блоке его нет
     */
    public static int getAppVersionFromBlock(final BlockAbstract block, final Resources resources) {
        // -1 marks "not found yet"; any value the loop keeps is non-negative.
        int result = -1;

        if (block != null && block.getDataParams() != null) {
            final List<HttpParam> params = block.getDataParams();
            for (final HttpParam param : params) {
                if (param.isAppVersion()) {
                    final String value = param.getValue();
                    // Only a non-empty string of plain digits is accepted, so "-5" or "12a" is
                    // skipped and the search goes on. A digit string above Integer.MAX_VALUE, such
                    // as "99999999999", makes parseInt throw NumberFormatException.
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        result = Integer.parseInt(value);
                        break;
                    }
                }
            }
        }
        if (result == -1) {
            BradburyLogger.logWarning(LOG_TAG, " ivi app version invalid. You can have problems with play content");

            // Falls back to the adult value for the current device kind, the same as
            // getDefaultAppVersion.
            return resources.getBoolean(R.bool.isPhone) ? resources.getInteger(R.integer.app_version_phone_adult) : resources.getInteger(R.integer.app_version_tablet_adult);
        }
        return result;
    }

    /**
     * Returns appVersion value corresponding to the current device
     *
     * @param context
     * @return
     */
    public static int getDefaultAppVersion(final Context context) {
        final Resources resources = context.getResources();

        return resources.getBoolean(R.bool.isPhone)
                ? resources.getInteger(R.integer.app_version_phone_adult)
                : resources.getInteger(R.integer.app_version_tablet_adult);
    }

    /**
     * достает список типов оплаты контента из параметров заданного блока
     *
     * @param block
     * @return
     */
    public static String[] getPaidTypes(final BlockAbstract block) {
        String[] result;

        // A null block or null parameter list yields an empty array, never null.
        if (block != null && block.getDataParams() != null) {
            final List<HttpParam> params = block.getDataParams();
            final List<String> paidTypes = new ArrayList<>(5);
            for (final HttpParam param : params) {
                if (param.isPaidType()) {
                    // Values keep their list order and duplicates are kept.
                    paidTypes.add(param.getValue());
                }
            }
            result = Iterables.toArray(paidTypes, String.class);
        } else {
            result = new String[0];
        }

        return result;
    }

    /**
     * Exact, case-sensitive match; a null array gives false.
     */
    public static boolean isAvodOrSvod(String[] strings) {
        if (strings != null) {
            for (String string : strings) {
                if (string.equals("AVOD") || string.equals("SVOD")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isEstOrTvod(String[] strings) {
        if (strings != null) {
            for (String string : strings) {
                if (string.equals("EST") || string.equals("TVOD")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Проверка валидности важных параметров, которые нужны для проигрывания видео/аудио в плеере
     *
     * @param itemInfo
     * @return
     */
    public static VodItemInfo validateVodItemInfo(final VodItemInfo itemInfo) {

        Preconditions.checkNotNull(itemInfo, " Video Info must be not null, because it need so play content. ");

        // A non-positive version is only reported; the same object is returned unchanged.
        if (itemInfo.appVersion <= 0) {
            CrashReporter.logMessage(
                    "VideoDetailActivity iviAppVersion: " + itemInfo.appVersion
                            + " very strange. You can have problems with play content."
                            + " VodItemInfo: " + itemInfo);
        }

        return itemInfo;
    }

    /**
     * Picks the first of the given appVersions that the device supports (adult or kids)
     *
     * @param supportedAppVersions - appVersion values got from the server for this video
     * @param context
     * @return adult or kids appVersion value
     */
    public static int getSupportedAppVersion(final List<Integer> supportedAppVersions, final Context context) {
        // The server list's order decides: with [5, 2] and both allowed on this device, 5 is
        // returned.
        final List<Integer> appVersionsForDevice = getAppVersionsForDevice(context);
        if (supportedAppVersions != null) {
            for (final Integer i : supportedAppVersions) {
                if (appVersionsForDevice.contains(i)) {
                    return i;
                }
            }
        }
        // If there were no appVersion values or none of them suits this device, return the default adult value
        return getDefaultAppVersion(context);
    }

    /**
     * Returns a new list holding the adult value first, then the kids value, for phone or tablet
     * as the isPhone resource says.
     */
    private static List<Integer> getAppVersionsForDevice(final Context context) {
        final Resources resources = context.getResources();
        final List<Integer> appVersions;
        if (resources.getBoolean(R.bool.isPhone)) {
            final int appVersionAdult = resources.getInteger(R.integer.app_version_phone_adult);
            final int appVersionKids = resources.getInteger(R.integer.app_version_phone_kids);
            appVersions = new ArrayList<>(2);
            appVersions.add(appVersionAdult);
            appVersions.add(appVersionKids);
        } else {
            final int appVersionAdult = resources.getInteger(R.integer.app_version_tablet_adult);
            final int appVersionKids = resources.getInteger(R.integer.app_version_tablet_kids);
            appVersions = new ArrayList<>(2);
            appVersions.add(appVersionAdult);
            appVersions.add(appVersionKids);
        }

        return appVersions;
    }

    /**
     * вставляем в список новый параметр с заданным именем и значением.
     * Если параметр с таким именем в списке уже есть - заменяем значение.
     *
     * @param paramName
     * @param paramValue
     * @param params
     */
    public static List<HttpParam> putParam(final String paramName, final String paramValue, List<HttpParam> params) {

        // Names are compared after both sides go through the same conversion, and the stored entry
        // holds the converted name and value, not the arguments as given.
        final String lowerCaseParamName = com.google.common.base.Strings.nullToEmpty(paramName).toLowerCase(Locale.ROOT);
        final String lowerCaseParamValue = com.google.common.base.Strings.nullToEmpty(paramValue);

        List<HttpParam> result = params != null ? Lists.newArrayList(params) : Lists.newArrayList();

        int index = -1;
        // Only the first matching entry is replaced; later entries with the same name stay as they
        // are. Without a match the new entry is appended at the end.
        for (int i = 0; i < result.size(); i++) {
            final String name = result.get(i).getName();
            final String lowerCaseName = com.google.common.base.Strings.nullToEmpty(name).toLowerCase(Locale.ROOT);
            if (lowerCaseName.equals(lowerCaseParamName)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            result.set(index, new HttpParam(lowerCaseParamName, lowerCaseParamValue));
        } else {
            result.add(new HttpParam(lowerCaseParamName, lowerCaseParamValue));
        }

        return result;
    }

    /**
     * Any device id resource other than the two known values throws UnsupportedOperationException.
     */
    public static String getDeviceId(@NonNull final Context context) {

        final String deviceId = context.getString(R.string.bradbury_device_id);

        if (deviceId.equals("android_phone")) {
            return "YOUR_PHONE_APP_KEY";
        } else if (deviceId.equals("android_tablet")) {
            return "YOUR_TABLET_APP_KEY";
        } else {
            throw new UnsupportedOperationException("Unsupported deviceId: " + deviceId);
        }
    }

}
