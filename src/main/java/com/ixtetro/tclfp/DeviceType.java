package com.ixtetro.tclfp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of device the IrDA service controls. It is written to and read from a Parcel in field order.
 */
public class DeviceType implements Parcelable {

    private int id;
    private String name;

    public static final Creator<DeviceType> CREATOR = new Creator<DeviceType>() {
        @Override
        public DeviceType createFromParcel(Parcel in) {
            return new DeviceType(in);
        }

        @Override
        public DeviceType[] newArray(int size) {
            return new DeviceType[size];
        }
    };

    private DeviceType(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
