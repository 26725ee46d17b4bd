/*
 * Applies server-assigned A/B test data from a WhoAmI response and keeps the user's bucket both in
 * memory and in preferences. applyTestsIfNeeded stores the bucket, registers each named test with
 * GrootManager and passes its value to a handler looked up by lower-cased test code.
 * getUserAbBucket returns the in-memory bucket, loading it once from preferences when
 * applyTestsIfNeeded has not run in this process.
 */
package ru.valvonex.framework.media.abtests;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.groot.GrootManager;
import ru.valvonex.framework.model.value.AbTest;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.utils.ArrayUtils;

public class AbTestsManager {


    private static final String AB_NEW_CONTENT = "ab_new_content";

    private static final String AB_VALUE_A  = "0";
    private static final String AB_VALUE_B  = "1";
    private static final String AB_VALUE_AA = "2";

    /**
     * sUserAbBucketDefined marks that sUserAbBucket holds its final value, even when that value is
     * null, so the preferences fallback is read at most once.
     */
    private static final Object sUserAbBucketLock = new Object();
    private static volatile String sUserAbBucket = null;
    private static volatile boolean sUserAbBucketDefined = false;

    public static void applyTestsIfNeeded(WhoAmI whoami) {
        // Requires a non-null whoami; when the bucket is null nothing is stored and the tests in
        // the response are skipped as well.
        if (whoami.user_ab_bucket != null) {
            PreferencesManager.getInst().put("user_ab_bucket", whoami.user_ab_bucket);
            synchronized (sUserAbBucketLock) {
                // The bucket is written before the flag, so a caller of getUserAbBucket that sees
                // the flag set also sees this bucket.
                sUserAbBucket = whoami.user_ab_bucket;
                sUserAbBucketDefined = true;
            }
            if (!ArrayUtils.isEmpty(whoami.user_ab_tests)) {
                for (AbTest test : whoami.user_ab_tests) {
                    // Entries that are null or have an empty test code are skipped entirely.
                    if (test != null && !TextUtils.isEmpty(test.test_code)) {
                        GrootManager.getInstance().addAbTest(test.test_code, test.group_code);
                        // Keys in TEST_HANDLERS must be lower case to match, because the code is
                        // lower-cased here; codes with no handler are only registered with
                        // GrootManager.
                        final AbTestHandler handler = TEST_HANDLERS.get(test.test_code.toLowerCase());
                        if (handler != null) {
                            handler.handleTest(test.value);
                        }
                    }
                }
            }
        }
    }

    public static String getUserAbBucket() {
        if (!sUserAbBucketDefined) {
            synchronized (sUserAbBucketLock) {
                if (!sUserAbBucketDefined) {
                    sUserAbBucket = PreferencesManager.getInst().get("user_ab_bucket", null);
                    sUserAbBucketDefined = true;
                }
            }
        }
        return sUserAbBucket;
    }

    private interface AbTestHandler {
        void handleTest(String value);
    }

    private static final Map<String, AbTestHandler> TEST_HANDLERS = new HashMap<String, AbTestHandler>() {};
}
