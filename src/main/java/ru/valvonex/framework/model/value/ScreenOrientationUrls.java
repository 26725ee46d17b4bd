package ru.valvonex.framework.model.value;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.io.Serializable;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Данные об изображениях и плитках (сгруппированных по категориям), соответствующих определенной ориентации устройства.
 *
 */
public class ScreenOrientationUrls extends BaseValue implements Serializable, CustomJsonable {
    private static final String TOKEN_PORTRAIT = "portrait";
    private static final String TOKEN_LANDSCAPE = "landscape";

    /**
     * Группа изображений, соответствующая одной из ориентации экрана устройства.
     */
    public static enum ScreenOrientation {
        /** Альбомная ориентация. */
        LANDSCAPE(TOKEN_LANDSCAPE, true),
        /** Книжная ориентация. */
        PORTRAIT(TOKEN_PORTRAIT, false);

        /**
         * Declaration order defines the Urls index: LANDSCAPE is 0 and PORTRAIT is 1.
         */
        public final String Token;
        public final boolean IsLand;

        ScreenOrientation(final String token, final boolean isLand) {
            Token = token;
            IsLand = isLand;
        }

        /**
         * Преобразует по признаку ландшафтности в заданную ориентацию из набора {@link ScreenOrientation}.
         *
         * @param isLand признак ландшафтности
         *                 <code>true</code> - ландшафтный экран, <code>false</code> - портретный экран
         *
         * @return если удалось определить ориентацию, соответствующую признаку ландшафтности, вернёт её;<br/>
         * в противном случае {@code null}
         */
        public static ScreenOrientation fromIsLand(final boolean isLand) {
            // There is one constant for each flag value, so a match is always found with the
            // current constants and the null return is not reached.
            for (final ScreenOrientation orientation : values()) {
                if (orientation.IsLand == isLand) {
                    return orientation;
                }
            }
            return null;
        }

        /**
         * Преобразует текущую ориентацию экрана устройства из {@code Configuration}-данных устройства,
         * заданного в конфигурации, в заданную ориентацию из набора {@link ScreenOrientation}.<br/>
         * При некорректных данных (например, значение {@code null}) вернёт {@code null}.
         *
         * @param configuration конфигурация данных об экране устройства
         *
         * @return если удалось определить ориентацию, соответствующую текущей ориентации экрана,
         * вернёт её;<br/>в противном случае {@code null}
         */
        public static ScreenOrientation fromConfig(final Configuration configuration) {
            return (configuration != null) ? fromIsLand(BaseUtils.isLand(configuration)): null;
        }

        /**
         * Преобразует текущую ориентацию экрана устройства, заданного в контексте,
         * в заданную ориентацию из набора {@link ScreenOrientation}.<br/>
         * При некорректных данных (например, значение {@code null}) вернёт {@code null}.
         *
         * @param context контекст, содержащий данные об экране устройства
         *
         * @return если удалось определить ориентацию, соответствующую текущей ориентации экрана,
         * вернёт её;<br/>в противном случае {@code null}
         */
        public static ScreenOrientation fromContext(final Context context) {
            return (context != null) ? fromIsLand(BaseUtils.isLand(context)): null;
        }
    }

    // индекс - ScreenOrientation.ordinal()
    public final String Urls[] = new String[ScreenOrientationUrls.ScreenOrientation.values().length];

    @Override
    public void read(final JsonableReader jr) throws JSONException {
        for (final ScreenOrientation o: ScreenOrientation.values()) {
            final String url = jr.readString(o.Token);
            // Every slot is overwritten on each read, so a repeated read replaces earlier URLs.
            Urls[o.ordinal()] = url;
        }
    }

    @Override
    public void write(final JsonableWriter jw) throws JSONException {
        for (final ScreenOrientation o: ScreenOrientation.values()) {
            final String url = Urls[o.ordinal()];
            // Null and empty URLs are both left out of the output.
            if (!TextUtils.isEmpty(url)) {
                jw.writeString(o.Token, url);
            }
        }
    }

    /**
     * Возвращает адрес, или {@code null}, если адрес отсутствует.
     *
     * @param screenOrientation индекс ориентации экрана
     *
     * @return адрес для заданной ориентации;<br/>в противном случае {@code null}
     */
    public String getUrl(final int screenOrientation) {
        // screenOrientation is a ScreenOrientation ordinal. junit's Assert fails on an
        // out-of-range value even when JVM assertions are disabled.
        Assert.assertTrue((screenOrientation >= 0) && (screenOrientation < Urls.length));
        final String url = Urls[screenOrientation];
        // An empty string is reported as null so callers treat it as absent.
        return TextUtils.isEmpty(url) ? null : url;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (final ScreenOrientation o: ScreenOrientation.values()) {
            final String packedValue = Urls[o.ordinal()];
            // Null slots are skipped, but an empty string is printed as a pair of quotes so it can
            // be told apart from a missing value.
            if (packedValue != null) {
                sb.append(o).append(":")
                  .append((packedValue.isEmpty()) ? "\"\"" : packedValue)
                  .append(",");
            }
        }
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
