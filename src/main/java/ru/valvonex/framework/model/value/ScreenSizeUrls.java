package ru.valvonex.framework.model.value;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.io.Serializable;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Данные об изображениях и плитках (сгруппированных по категориям), соответствующих
 * определенному размеру экрана устройства.
 *
 */
public class ScreenSizeUrls extends BaseValue implements Serializable, CustomJsonable {

    // tokens
    private static final String TOKEN_SMALL = "small";
    private static final String TOKEN_NORMAL = "normal";
    private static final String TOKEN_LARGE = "large";
    private static final String TOKEN_XLARGE = "xlarge";

    /**
     * Группа изображений, соответствующая некоторому размеру экрана устройства.
     */
    public static enum ScreenSize {

        /** Маленький экран. */
        SMALL(TOKEN_SMALL, Configuration.SCREENLAYOUT_SIZE_SMALL),

        /** Экран обычного размера. */
        NORMAL(TOKEN_NORMAL, Configuration.SCREENLAYOUT_SIZE_NORMAL),

        /** Большой экран. */
        LARGE(TOKEN_LARGE, Configuration.SCREENLAYOUT_SIZE_LARGE),

        /** Очень большой экран. */
        XLARGE(TOKEN_XLARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE);

        /**
         * Declaration order, smallest first, defines the Urls index and the direction of the
         * nearest-size search in getUrl.
         */
        public final String Token;
        public final int LayoutSize;

        ScreenSize(final String token, final int layoutSize) {
            Token = token;
            LayoutSize = layoutSize;
        }

        /**
         * Преобразует размер экрана устройства, заданный константой из {@code Configuration},
         * в соответствующий ему по размеру тип из набора {@link ScreenSize}.<br/>
         * При неизвестном размере вернёт {@code null}.
         *
         * @param screenLayout значение размера экрана в одноимённом поле
         *                    {@link android.content.res.Configuration#screenLayout} конфигурации устройства.
         *
         * @return если удалось определить группу изображений, соответствующую заданному размеру,
         * вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenSize fromLayoutSize(final int screenLayout) {
            // Only the size bits of screenLayout are compared, so other layout flags do not affect
            // the result. An undefined or unlisted size gives null.
            for (final ScreenSize size : values()) {
                if (size.LayoutSize == (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)) {
                    return size;
                }
            }
            return null;
        }

        /**
         * Преобразует размер экрана устройства, заданный константой из {@code Configuration},
         * в соответствующий ему по размеру тип из набора {@link ScreenSize}.<br/>
         * При некорректных данных (например, значение {@code null}) вернёт {@code null}.
         *
         * @param configuration конфигурация данных об экране устройства
         *
         * @return если удалось определить группу изображений, соответствующую текущей конфигурации
         * экрана, вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenSize fromConfig(final Configuration configuration) {
            return (configuration != null) ? fromLayoutSize(configuration.screenLayout) : null;
        }

        /**
         * Преобразует размер экрана устройства, заданный константой из {@code Configuration},
         * в соответствующий ему по размеру тип из набора {@link ScreenSize}.<br/>
         * При некорректных данных (например, значение {@code null}) вернёт {@code null}.
         *
         * @param context контекст, содержащий данные об экране устройства
         *
         * @return если удалось определить группу изображений, соответствующую текущей конфигурации
         * экрана, вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenSize fromContext(final Context context) {
            return (context != null) ? fromConfig(context.getResources().getConfiguration()) : null;
        }
    }

    public final ScreenDensityUrls Urls[] = new ScreenDensityUrls[ScreenSize.values().length];

    @Override
    public void read(final JsonableReader jr) throws JSONException {
        for (final ScreenSize s: ScreenSize.values()) {
            // Each size holds its own ScreenDensityUrls, and every slot is overwritten on read.
            final ScreenDensityUrls sdUrls = jr.readObject(s.Token, ScreenDensityUrls.class);
            Urls[s.ordinal()] = sdUrls;
        }
    }

    @Override
    public void write(final JsonableWriter jw) throws JSONException {
        for (final ScreenSize s: ScreenSize.values()) {
            final ScreenDensityUrls sdUrls = Urls[s.ordinal()];
            // Null slots, and those whose array ArrayUtils reports as empty, are not written.
            if ((sdUrls != null) && !ArrayUtils.isEmpty(sdUrls.Urls)) {
                jw.writeObject(s.Token, sdUrls);
            }
        }
    }

    private String getUrlInner(final int size, final int density, final int orientation) {
        // Delegates to ScreenDensityUrls.getUrl, so the density fallback runs fully within this
        // size before another size is tried. density and orientation are checked only when this
        // slot is non-null.
        final ScreenDensityUrls sdUrls = Urls[size];
        if (sdUrls != null) {
            final String url = sdUrls.getUrl(density, orientation);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Возвращает адрес по заданным индексам размера, плотности и ориентации экрана.
     * Если по заданным индексам значение отсутствует, вернёт ближайшее по размеру значение
     *   (при равном удалении - с более высоким размером).
     *
     * @param screenSize значение размера экрана, которому соответствует адрес
     * @param screenDensity значение плотности, которому соответствует адрес
     * @param screenOrientation значение ориентации, которому соответствует адрес
     *
     * @return всегда вернёт значение, кроме ошибочного случая пустоты всех значений
     */
    public String getUrl(final int screenSize, final int screenDensity, final int screenOrientation) {
        // screenSize is a ScreenSize ordinal. junit's Assert fails on an out-of-range value even
        // when JVM assertions are disabled.
        Assert.assertTrue((screenSize >= 0) && (screenSize < Urls.length));
        String url = getUrlInner(screenSize, screenDensity, screenOrientation);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        // Uses the same alternating search as ScreenDensityUrls, taking the larger size first at
        // equal distance: from NORMAL (1) the order is 2, 0, 3. A URL at any density for a nearer
        // size therefore wins over an exact density match in a farther size.
        for (int nearestIdx = 1;
             (screenSize + nearestIdx) < Urls.length || (screenSize - nearestIdx) >= 0;
             nearestIdx++) {
            // Search *uphill* in index (lower sizes have lower indices!)
            if ((screenSize + nearestIdx) < Urls.length) {
                url = getUrlInner(screenSize + nearestIdx, screenDensity, screenOrientation);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
            // Search *downhill* in index (lower sizes have lower indices!)
            if ((screenSize - nearestIdx) >= 0) {
                url = getUrlInner(screenSize - nearestIdx, screenDensity, screenOrientation);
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
        for (final ScreenSize s: ScreenSize.values()) {
            final ScreenDensityUrls sdUrls = Urls[s.ordinal()];
            if (sdUrls != null) {
                sb.append(s).append(":").append(sdUrls).append(",");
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
