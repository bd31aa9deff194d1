package com.ixtetro.tclfp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The TCL IrDA service's binder. A service built on IIrDAService.Stub is reached through the
 * Proxy, as from another process: arguments, results and the registered callback cross the
 * parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class IrDAServiceJobsTest {

    /** The binder of another process: it offers no local interface, so callers get the Proxy. */
    private static IBinder remote(final Binder binder) {
        // The wrapper is needed because asInterface on the Service itself would find its local
        // interface and return it directly, skipping the parcels; assertNotSame in the test checks
        // this.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Hands the raw transaction to the real stub, which unmarshals it and calls the
                // Service method.
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    private static Brand brand(int id, String name) {
        Parcel p = Parcel.obtain();
        p.writeInt(id);
        p.writeString(name);
        // Rewinding to position 0 is needed, or CREATOR would start reading past the int and
        // string just written.
        p.setDataPosition(0);
        Brand b = Brand.CREATOR.createFromParcel(p);
        p.recycle();
        return b;
    }

    /**
     * Flattens a Parcelable so two instances are compared by what they write, not by identity.
     */
    private static byte[] bytes(android.os.Parcelable value) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        byte[] out = p.marshall();
        p.recycle();
        return out;
    }

    /** The system service as a test stands it in: brands per device type and the callbacks. */
    static class Service extends IIrDAService.Stub {
        /**
         * Records each setMode argument in call order.
         */
        final List<Integer> modes = new ArrayList<>();
        /**
         * Holds the last callback registered; unregisterCallback clears it whatever callback is
         * passed.
         */
        IIrDAServiceCallback callback;

        public void registerCallback(IIrDAServiceCallback cb) {
            callback = cb;
        }

        public void setMode(int i) {
            modes.add(i);
        }

        public int getStatus() {
            return 2;
        }

        public DeviceType[] getDeviceTypes() {
            return new DeviceType[0];
        }

        public void reset() {
        }

        /**
         * Only type 1 has brands; any other type, such as 5 in the test, gives an empty array.
         */
        public Brand[] getBrands(int type) {
            return type == 1 ? new Brand[]{brand(11, "TCL"), brand(12, "Sony")} : new Brand[0];
        }

        public void unregisterCallback(IIrDAServiceCallback cb) {
            callback = null;
        }

        public String[] getNames() {
            return new String[]{"Living room TV"};
        }

        public void setRemoteId(int i) {
        }
    }

    @Test
    public void callsCrossTheProxyAndCallbacksComeBack() throws Exception {
        Service service = new Service();
        IIrDAService client = IIrDAService.Stub.asInterface(remote(service));
        assertNotSame(service, client);

        client.setMode(3);
        assertEquals(3, (int) service.modes.get(0));
        assertEquals(2, client.getStatus());
        assertArrayEquals(new String[]{"Living room TV"}, client.getNames());
        Brand[] brands = client.getBrands(1);
        assertEquals(2, brands.length);
        // The second brand is compared byte for byte with a freshly built Sony brand, so both id
        // 12 and the name must survive the round trip.
        assertArrayEquals(bytes(brand(12, "Sony")), bytes(brands[1]));
        assertEquals(0, client.getBrands(5).length);

        // One-element array, so the anonymous callback can store a value the test reads
        // afterwards.
        final int[] failure = {0};
        IIrDAServiceCallback.Stub callback = new IIrDAServiceCallback.Stub() {
            public void onCommandResult(int i, IrCommand cmd) {
            }

            public void onProgramList(ProgramInfo[] list) {
            }

            public void onRoomsChanged(Rooms rooms) {
            }

            public void onDeviceCommand(int i, IrCommand cmd, Device device) {
            }

            public void onFailure(int code) {
                failure[0] = code;
            }
        };
        client.registerCallback(callback);
        // The service calls the callback it received through the proxy; onFailure(7) arrives in
        // the test's stub and sets failure[0] to 7.
        service.callback.onFailure(7);
        assertEquals(7, failure[0]);
        client.unregisterCallback(callback);
        assertEquals(null, service.callback);
    }
}
