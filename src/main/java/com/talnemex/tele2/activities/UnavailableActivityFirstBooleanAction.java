/*
 * Raw Action1 that casts each emitted value to Boolean and passes it to onFirstBooleanResult; a
 * value of any other type makes the cast throw ClassCastException.
 */
package com.talnemex.tele2.activities;

import rx.functions.Action1;

final class UnavailableActivityFirstBooleanAction implements Action1 {

    private final UnavailableForLegalReasonsActivity activity;

    private UnavailableActivityFirstBooleanAction(UnavailableForLegalReasonsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(UnavailableForLegalReasonsActivity activity) {
        return new UnavailableActivityFirstBooleanAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.onFirstBooleanResult((Boolean) o);
    }
}
