/*
 * Builds a comma-separated string of integers by passing a dictionary's seed, size, count and
 * xored flag to a native solve routine. The blowfish library that holds it is loaded once, when
 * the class is initialised.
 */
package com.talnemex.tele2.util;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.models.ivi.DictionaryVerimatrixIvi;

public class IviTaskHash {

    static {
        System.loadLibrary("blowfish");
    }

    @NonNull
    private final DictionaryVerimatrixIvi dictionary;

    public IviTaskHash(@NonNull final DictionaryVerimatrixIvi dictionary) {

        Preconditions.checkNotNull(dictionary, "dictionary");

        this.dictionary = dictionary;
    }

    public String getHashString() {
        final String seed = dictionary.getSeed();
        final int size = dictionary.getSize();
        final int count = dictionary.getCount();
        // Only a value of exactly 1 counts as xored; 0, 2 or any other value passes false.
        final boolean xored = dictionary.getXored() == 1;

        final int[] solved = solve(seed, size, count, xored);

        final StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < solved.length; i++) {
            buffer.append(solved[i]);
            // The separator goes only between elements: [4, 9, 2] gives "4,9,2", one element gives
            // no comma, and an empty array gives an empty string.
            if (i != solved.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    private native int[] solve(final String seed, final int size, final int count, final boolean xored);
}
