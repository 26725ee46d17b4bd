// Stand-in for play-services-analytics' HitBuilders (com.google.android.gms.analytics.d, obfuscated): only the event builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    private d() {
    }

    /**
     * EventBuilder: builds the hit's parameter map.
     */
    public static class a_2 {
        private final Map<String, String> mParams = new HashMap<String, String>();

        /**
         * setCategory.
         */
        public a_2 a(String category) {
            mParams.put("category", category);
            return this;
        }

        /**
         * setAction.
         */
        public a_2 b(String action) {
            mParams.put("action", action);
            return this;
        }

        /**
         * build.
         */
        public Map<String, String> a() {
            return new HashMap<String, String>(mParams);
        }
    }
}
