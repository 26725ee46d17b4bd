/*
 * Supplies one shared function that ignores its argument and always returns null, used to turn a
 * stream error into a null item.
 */
package com.talnemex.tele2;

import rx.functions.Func1;

final class ErrorToNullMapper implements Func1 {

    private static final ErrorToNullMapper INSTANCE = new ErrorToNullMapper();

    private ErrorToNullMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return null;
    }

}
