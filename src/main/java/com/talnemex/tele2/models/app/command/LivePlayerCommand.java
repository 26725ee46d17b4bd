/*
 * A Command with no state of its own beyond the initial screen string. Its Parcel round trip
 * writes and reads only that string.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class LivePlayerCommand extends Command {

    public LivePlayerCommand(@NonNull String initialScreen) {
        super(initialScreen);
    }

    protected LivePlayerCommand(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to recreate the command from a Parcel, delegating to the protected
     * constructor.
     */
    public static final Parcelable.Creator<LivePlayerCommand> CREATOR = new Parcelable.Creator<LivePlayerCommand>() {
        public LivePlayerCommand createFromParcel(Parcel in) {
            return new LivePlayerCommand(in);
        }

        public LivePlayerCommand[] newArray(int size) {
            return new LivePlayerCommand[size];
        }
    };

    @Override
    public String toString() {
        return "LivePlayerCommand{}";
    }

}
