// Stand-in for the AppMetrica analytics SDK: the served library refuses the code's placeholder API key,
// so this one takes its place and sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName, String jsonValue) {
    }
}
