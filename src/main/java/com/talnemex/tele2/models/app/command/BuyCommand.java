/*
 * A Command that carries only the initial screen string. It adds no fields, so parcelling rests on
 * Command.writeToParcel and on the private Parcel constructor reading that string back through
 * CREATOR.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyCommand extends Command {

    public BuyCommand(String initialScreen) {
        super(initialScreen);
    }

    private BuyCommand(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "BuyCommand{}";
    }

    public static final Parcelable.Creator<BuyCommand> CREATOR = new Parcelable.Creator<BuyCommand>() {
        public BuyCommand createFromParcel(Parcel in) {
            return new BuyCommand(in);
        }

        public BuyCommand[] newArray(int size) {
            return new BuyCommand[size];
        }
    };
}
