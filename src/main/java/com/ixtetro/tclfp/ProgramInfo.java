package com.ixtetro.tclfp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A programme the IrDA service reports. It is written to and read from a Parcel in field order.
 */
public class ProgramInfo implements Parcelable {

    private int channel;
    private String name;

    public static final Creator<ProgramInfo> CREATOR = new Creator<ProgramInfo>() {
        @Override
        public ProgramInfo createFromParcel(Parcel in) {
            return new ProgramInfo(in);
        }

        @Override
        public ProgramInfo[] newArray(int size) {
            return new ProgramInfo[size];
        }
    };

    private ProgramInfo(Parcel in) {
        channel = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        dest.writeString(name);
    }
}
