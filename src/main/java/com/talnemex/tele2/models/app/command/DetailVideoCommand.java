/*
 * A Command with no fields beyond the inherited initial screen. Its parcel form is that single
 * string, which CREATOR restores through the protected Parcel constructor.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class DetailVideoCommand extends Command {

    public DetailVideoCommand(@NonNull String initialScreen) {
        super(initialScreen);
    }

    protected DetailVideoCommand(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild the object after a Parcel transfer.
     */
    public static final Parcelable.Creator<DetailVideoCommand> CREATOR = new Parcelable.Creator<DetailVideoCommand>() {
        public DetailVideoCommand createFromParcel(Parcel in) {
            return new DetailVideoCommand(in);
        }

        public DetailVideoCommand[] newArray(int size) {
            return new DetailVideoCommand[size];
        }
    };

    @Override
    public String toString() {
        return "DetailVideoCommand{}";
    }

}
