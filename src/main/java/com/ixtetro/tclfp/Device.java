package com.ixtetro.tclfp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device of the IrDA service. It is written to and read from a Parcel in field order.
 */
public class Device implements Parcelable {

    private int id;
    private int type;
    private String name;

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    private Device(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
    }
}
