/*
 * A Command holding just the initial screen string. CREATOR restores it from a Parcel by passing
 * the Parcel to the base constructor.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class StarAppCommand extends Command {

    public StarAppCommand(String initialScreen) {
        super(initialScreen);
    }

    private StarAppCommand(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "StarAppCommand{}";
    }

    public static final Parcelable.Creator<StarAppCommand> CREATOR = new Parcelable.Creator<StarAppCommand>() {
        public StarAppCommand createFromParcel(Parcel in) {
            return new StarAppCommand(in);
        }

        public StarAppCommand[] newArray(int size) {
            return new StarAppCommand[size];
        }
    };
}
