package ru.valvonex.framework.model.value;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.Serializable;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Данные об изображениях и плитках (сгруппированных по категориям), соответствующих определенному размеру экрана устройства.
 *
 */
public class ScreenDensityUrls extends BaseValue implements Serializable, CustomJsonable {
    //tokens
    private static final String TOKEN_LDPI = "ldpi";
    private static final String TOKEN_MDPI = "mdpi";
    private static final String TOKEN_HDPI = "hdpi";
    private static final String TOKEN_XHDPI = "xhdpi";
    private static final String TOKEN_XXHDPI = "xxhdpi";
    private static final String TOKEN_XXXHDPI = "xxxhdpi";

    /**
     * Группа изображений, соответствующая некоторой плотности экрана устройства.
     */
    public static enum ScreenDensity {
        /** До 120 dpi. */
        LOW (TOKEN_LDPI, 120, 0),
        /** 121-212 dpi. */
        MEDIUM (TOKEN_MDPI, 160, 121),
        /** 213-279 dpi. */
        HIGH (TOKEN_HDPI, 240, 213),
        /** 280-399 dpi. */
        XHIGH (TOKEN_XHDPI, 320, 280),
        /** 400-559 dpi. */
        XXHIGH (TOKEN_XXHDPI, 480, 400),
        /** От 560 dpi. */
        XXXHIGH(TOKEN_XXXHDPI, 640, 560);

        /**
         * Constants must stay in ascending MinDpi order. fromDpi scans from the end and relies on
         * it, and each ordinal is the index into Urls.
         */
        public final String Token;
        public final int BaseDpi;
        public final int MinDpi;

        ScreenDensity(final String token, final int baseDpi, final int minDpi) {
            Token = token;
            BaseDpi = baseDpi;
            MinDpi = minDpi;
        }

        /**
         * Преобразует плотность экрана в соответствующую ей группу изображений.<br/>
         * При некорректных данных (например, отрицательной плотности) вернёт {@code null}.
         *
         * @param screenDensityDpi плотность экрана устройства
         *
         * @return если удалось определить группу, соответствующую заданной плотности, вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenDensity fromDpi(final int screenDensityDpi) {
            // Scans from the highest group down and returns the first whose MinDpi does not exceed
            // the value. For example, 300 dpi gives XHIGH (min 280) and 212 gives MEDIUM. Since
            // LOW starts at 0, only a negative value returns null.
            final ScreenDensity[] densities = values();
            for (int curIdx = densities.length - 1; curIdx >= 0; curIdx--) {
                if (densities[curIdx].MinDpi <= screenDensityDpi) {
                    return densities[curIdx];
                }
            }
            return null;
        }

        /**
         * Преобразует плотность экрана из {@code DisplayMetrics}-данных устройства в соответствующую ей группу изображений.<br/>
         * При некорректных данных (например, значении {@code null}) вернёт {@code null}.
         *
         * @param displayMetrics данные об экране устройства
         *
         * @return если удалось определить группу, соответствующую заданной плотности, вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenDensity fromDisplayMetrics(final DisplayMetrics displayMetrics) {
            return (displayMetrics != null) ? fromDpi(displayMetrics.densityDpi) : null;
        }

        /**
         * Преобразует плотность экрана из {@code DisplayMetrics}-данных устройства, заданного в контексте,
         * в соответствующую ей группу изображений.<br/>
         * При некорректных данных (например, значении {@code null}) вернёт {@code null}.
         *
         * @param context контекст, содержащий данные об экране устройства
         *
         * @return если удалось определить группу, соответствующую заданной плотности, вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenDensity fromContext(final Context context) {
            return (context != null) ? fromDisplayMetrics(context.getResources().getDisplayMetrics()) : null;
        }
    }

    /**
     * Адреса по ориентациям экрана для каждой плотности (индекс - {@link ScreenDensity#ordinal()}).
     */
    public final ScreenOrientationUrls Urls[] = new ScreenOrientationUrls[ScreenDensityUrls.ScreenDensity.values().length];

    @Override
    public void read(final JsonableReader jr) throws JSONException {
        for (final ScreenDensity d: ScreenDensity.values()) {
            // Every slot is overwritten on each read, so a repeated read replaces earlier entries.
            final ScreenOrientationUrls soUrls = jr.readObject(d.Token, ScreenOrientationUrls.class);
            Urls[d.ordinal()] = soUrls;
        }
    }

    @Override
    public void write(final JsonableWriter jw) throws JSONException {
        for (final ScreenDensity d: ScreenDensity.values()) {
            final ScreenOrientationUrls soUrls = Urls[d.ordinal()];
            // Null slots, and those whose array ArrayUtils reports as empty, are not written.
            if ((soUrls != null) && !ArrayUtils.isEmpty(soUrls.Urls)) {
                jw.writeObject(d.Token, soUrls);
            }
        }
    }

    private String getUrlInner(final int density, final int orientation) {
        // Returns null for both a missing slot and an empty URL, so callers need only one check.
        final ScreenOrientationUrls soUrls = Urls[density];
        if (soUrls != null) {
            final String url = soUrls.getUrl(orientation);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Возвращает адрес по заданным индексам плотности и ориентации экрана.
     * Если по заданным индексам значение отсутствует, вернёт ближайшее по плотности значение
     *   (при равном удалении - с более высокой плотностью).
     *
     * @param screenDensity значение плотности, которому соответствует адрес
     * @param screenOrientation значение ориентации, которому соответствует адрес
     *
     * @return всегда вернёт значение, кроме ошибочного случая пустоты всех значений
     */
    public String getUrl(final int screenDensity, final int screenOrientation) {
        // screenDensity is a ScreenDensity ordinal. junit's Assert fails on an out-of-range value
        // even when JVM assertions are disabled.
        Assert.assertTrue((screenDensity >= 0) && (screenDensity < Urls.length));
        String url = getUrlInner(screenDensity, screenOrientation);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        // Widens the distance by one on each pass and tries the higher index before the lower.
        // From HIGH (2) the order is 3, 1, 4, 0, 5. Once both sides run out of range the loop ends
        // and null is returned.
        for (int nearestIdx = 1;
             (screenDensity + nearestIdx) < Urls.length || (screenDensity - nearestIdx) >= 0;
             nearestIdx++) {
            // Search *uphill* in index (lower densities have lower indices!)
            if ((screenDensity + nearestIdx) < Urls.length) {
                url = getUrlInner(screenDensity + nearestIdx, screenOrientation);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
            // Search *downhill* in index (lower densities have lower indices!)
            if ((screenDensity - nearestIdx) >= 0) {
                url = getUrlInner(screenDensity - nearestIdx, screenOrientation);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (final ScreenDensity d: ScreenDensity.values()) {
            final ScreenOrientationUrls soUrls = Urls[d.ordinal()];
            if (soUrls != null) {
                sb.append(d).append(":").append(soUrls).append(",");
            }
        }
        // Drops the trailing comma. A length of 1 means only the opening bracket, so nothing is
        // cut.
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
