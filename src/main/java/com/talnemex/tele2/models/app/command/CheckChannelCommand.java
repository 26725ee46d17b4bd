/*
 * A Command that also carries a channel id string. writeToParcel writes the base class's string
 * first and then the channel id. The Parcel constructor reads them back in that order, calling
 * super(in) before readString.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckChannelCommand extends Command {

    private String mChannelId;

    public CheckChannelCommand(String channelId, String initialScreen) {
        super (initialScreen);
        mChannelId = channelId;
    }

    protected CheckChannelCommand(Parcel in) {
        super(in);
        mChannelId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mChannelId);
    }

    public static final Parcelable.Creator<CheckChannelCommand> CREATOR = new Parcelable.Creator<CheckChannelCommand>() {
        public CheckChannelCommand createFromParcel(Parcel in) {
            return new CheckChannelCommand(in);
        }

        public CheckChannelCommand[] newArray(int size) {
            return new CheckChannelCommand[size];
        }
    };

    public String getChannelId() {
        return mChannelId;
    }


    /**
     * Prints only the class name, without mChannelId.
     */
    @Override
    public String toString() {
        return "CheckChannelCommand{}";
    }
}
