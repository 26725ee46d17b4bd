/*
 * Base for parcelable commands that each remember an initial screen string. Subclasses pass it in
 * directly or restore it from a Parcel.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

public abstract class Command implements Parcelable {

    private final String mInitialScreen;

    public Command(@NonNull String initialScreen) {
        mInitialScreen = initialScreen;
    }

    protected Command(Parcel in) {
        mInitialScreen = in.readString();
    }

    @NonNull
    public String getInitialScreen() {
        return mInitialScreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overrides must call this first, because every subclass's Parcel constructor reads this
     * string before its own fields.
     */
    @CallSuper
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInitialScreen);
    }
}
