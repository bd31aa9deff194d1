package com.ixtetro.tclfp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms the IrDA service reports when they change: their names. It is written to and read
 * from a Parcel in field order.
 */
public class Rooms implements Parcelable {

    private List<String> names;

    public static final Creator<Rooms> CREATOR = new Creator<Rooms>() {
        @Override
        public Rooms createFromParcel(Parcel in) {
            return new Rooms(in);
        }

        @Override
        public Rooms[] newArray(int size) {
            return new Rooms[size];
        }
    };

    private Rooms(Parcel in) {
        names = new ArrayList<String>();
        in.readStringList(names);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
    }
}
