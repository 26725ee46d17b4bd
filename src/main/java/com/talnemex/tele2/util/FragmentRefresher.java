/*
 * Calls skipRating on the fragment when it is a RateAppFragment; any other fragment, or null, is
 * ignored.
 */
package com.talnemex.tele2.util;

import android.app.Fragment;
import android.support.annotation.Nullable;

import com.talnemex.tele2.fragments.RateAppFragment;

public class FragmentRefresher {
    public static void refreshFragment(@Nullable Fragment fragment) {
        if (fragment instanceof RateAppFragment)
            ((RateAppFragment) fragment).skipRating();
    }
}
