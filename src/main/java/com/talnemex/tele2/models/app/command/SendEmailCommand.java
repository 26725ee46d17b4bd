/*
 * A Command without fields of its own. The initial screen string is its whole parcel form, written
 * by Command and read back when CREATOR calls the private constructor.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class SendEmailCommand extends Command {

    public SendEmailCommand(String initialScreen) {
        super(initialScreen);
    }

    private SendEmailCommand(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "SendEmailCommand{}";
    }

    public static final Parcelable.Creator<SendEmailCommand> CREATOR = new Parcelable.Creator<SendEmailCommand>() {
        public SendEmailCommand createFromParcel(Parcel in) {
            return new SendEmailCommand(in);
        }

        public SendEmailCommand[] newArray(int size) {
            return new SendEmailCommand[size];
        }
    };
}
