/*
 * A Command that adds a channel id string to the initial screen. Public construction takes the
 * channel id first and the screen second, while the parcel form stores the screen first and the
 * channel id after it.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenChannelCommand extends Command {

    private String mChannelId;

    /**
     * super(in) must run before readString, because the base string sits ahead of the channel id
     * in the parcel that writeToParcel produces.
     */
    private OpenChannelCommand(Parcel in) {
        super(in);
        mChannelId = in.readString();
    }

    public OpenChannelCommand(String channelId, String initialScreen) {
        super(initialScreen);
        mChannelId = channelId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mChannelId);
    }

    public static final Parcelable.Creator<OpenChannelCommand> CREATOR = new Parcelable.Creator<OpenChannelCommand>() {
        public OpenChannelCommand createFromParcel(Parcel in) {
            return new OpenChannelCommand(in);
        }

        public OpenChannelCommand[] newArray(int size) {
            return new OpenChannelCommand[size];
        }
    };

    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String toString() {
        return "OpenChannelCommand{" +
                "mChannelId='" + mChannelId + '\'' +
                '}';
    }
}
