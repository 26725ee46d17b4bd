/*
 * A Command that bundles a VodItemInfo and an integer player type with the initial screen. When
 * parcelled, the base string goes first, then the nested VodItemInfo, then playerType, and the
 * private Parcel constructor reads them back in that same sequence.
 */
package com.talnemex.tele2.models.app.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnemex.tele2.models.app.VodItemInfo;

public class OpenIviPlayerCommand extends Command {

    public final VodItemInfo mVodItemInfo;
    public final int playerType;

    public OpenIviPlayerCommand(VodItemInfo vodItemInfo, int playerType, String initialScreen) {
        super(initialScreen);
        mVodItemInfo = vodItemInfo;
        this.playerType = playerType;
    }

    private OpenIviPlayerCommand(Parcel in) {
        super(in);
        // Uses VodItemInfo's class loader so that Parcel can find its CREATOR when rebuilding the
        // nested object.
        mVodItemInfo = in.readParcelable(VodItemInfo.class.getClassLoader());
        playerType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Passes the same flags down, so the nested VodItemInfo is written inside this parcel
        // ahead of playerType.
        dest.writeParcelable(mVodItemInfo, flags);
        dest.writeInt(playerType);
    }

    public static final Parcelable.Creator<OpenIviPlayerCommand> CREATOR = new Parcelable.Creator<OpenIviPlayerCommand>() {
        public OpenIviPlayerCommand createFromParcel(Parcel in) {
            return new OpenIviPlayerCommand(in);
        }

        public OpenIviPlayerCommand[] newArray(int size) {
            return new OpenIviPlayerCommand[size];
        }
    };

    @Override
    public String toString() {
        return "OpenIviPlayerCommand{" +
                "mVodItemInfo=" + mVodItemInfo +
                ", playerType=" + playerType +
                '}';
    }
}
