package com.ixtetro.tclfp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A brand the IrDA service knows. It is written to and read from a Parcel in field order.
 */
public class Brand implements Parcelable {

    private int id;
    private String name;

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    private Brand(Parcel in) {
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
