/*
 * A Command carrying only the initial screen string. Parcelling writes that string through the
 * inherited writeToParcel, and CREATOR reads it back via the private constructor.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterDeviceCommand extends Command {

    public RegisterDeviceCommand(String initialScreen) {
        super(initialScreen);
    }

    private RegisterDeviceCommand(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "RegisterDeviceCommand{}";
    }

    public static final Parcelable.Creator<RegisterDeviceCommand> CREATOR = new Parcelable.Creator<RegisterDeviceCommand>() {
        public RegisterDeviceCommand createFromParcel(Parcel in) {
            return new RegisterDeviceCommand(in);
        }

        public RegisterDeviceCommand[] newArray(int size) {
            return new RegisterDeviceCommand[size];
        }
    };
}
