/*
 * A Command that adds nothing to the inherited initial screen. CREATOR rebuilds it from a Parcel
 * by handing the Parcel to the base constructor, which reads that one string.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class GetWelcomePageCommand extends Command {

    public GetWelcomePageCommand(String initialScreen) {
        super(initialScreen);
    }

    private GetWelcomePageCommand(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "GetWelcomePageCommand{}";
    }

    public static final Parcelable.Creator<GetWelcomePageCommand> CREATOR = new Parcelable.Creator<GetWelcomePageCommand>() {
        public GetWelcomePageCommand createFromParcel(Parcel in) {
            return new GetWelcomePageCommand(in);
        }

        public GetWelcomePageCommand[] newArray(int size) {
            return new GetWelcomePageCommand[size];
        }
    };
}
