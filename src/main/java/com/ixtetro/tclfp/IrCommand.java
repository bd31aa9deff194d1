package com.ixtetro.tclfp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command of the IrDA service: the device, the key code and the IR data. It is written to and read from a Parcel in field order.
 */
public class IrCommand implements Parcelable {

    private int deviceId;
    private int keyCode;
    private String data;

    public static final Creator<IrCommand> CREATOR = new Creator<IrCommand>() {
        @Override
        public IrCommand createFromParcel(Parcel in) {
            return new IrCommand(in);
        }

        @Override
        public IrCommand[] newArray(int size) {
            return new IrCommand[size];
        }
    };

    private IrCommand(Parcel in) {
        deviceId = in.readInt();
        keyCode = in.readInt();
        data = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceId);
        dest.writeInt(keyCode);
        dest.writeString(data);
    }
}
