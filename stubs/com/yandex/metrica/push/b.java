// Stand-in for Yandex push's YandexMetricaPush (com.yandex.metrica.push.b, obfuscated; not in mobmetricalib 2.62): init does nothing.
package com.yandex.metrica.push;

import android.content.Context;

public final class b {

    private b() {
    }

    /**
     * init.
     */
    public static void a(Context context) {
    }
}
