/*
 * Raw Action1 that casts each emitted value to Boolean and passes it to onSecondBooleanResult; a
 * value of any other type makes the cast throw ClassCastException.
 */
package com.talnemex.tele2.activities;

import rx.functions.Action1;

final class UnavailableActivitySecondBooleanAction implements Action1 {

    private final UnavailableForLegalReasonsActivity activity;

    private UnavailableActivitySecondBooleanAction(UnavailableForLegalReasonsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(UnavailableForLegalReasonsActivity activity) {
        return new UnavailableActivitySecondBooleanAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.onSecondBooleanResult((Boolean) o);
    }
}
