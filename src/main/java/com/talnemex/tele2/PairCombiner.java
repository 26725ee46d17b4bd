/*
 * Shared combiner that packs a Boolean and a String into an Android Pair; the casts throw
 * ClassCastException on any other types.
 */
package com.talnemex.tele2;

import android.support.v4.util.Pair;

import rx.functions.Func2;

final class PairCombiner implements Func2 {

    private static final PairCombiner INSTANCE = new PairCombiner();

    private PairCombiner() {
    }

    public static Func2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o, Object o2) {
        return new Pair<>((Boolean) o, (String) o2);
    }

}
