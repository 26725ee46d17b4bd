/*
 * A Command holding only the initial screen string. The inherited writeToParcel writes it, and the
 * private Parcel constructor, reached through CREATOR, reads it back.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class GetSmsCodeCommand extends Command {

    public GetSmsCodeCommand(String initialScreen) {
        super(initialScreen);
    }

    private GetSmsCodeCommand(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "GetSmsCodeCommand{}";
    }

    public static final Parcelable.Creator<GetSmsCodeCommand> CREATOR = new Parcelable.Creator<GetSmsCodeCommand>() {
        public GetSmsCodeCommand createFromParcel(Parcel in) {
            return new GetSmsCodeCommand(in);
        }

        public GetSmsCodeCommand[] newArray(int size) {
            return new GetSmsCodeCommand[size];
        }
    };
}
