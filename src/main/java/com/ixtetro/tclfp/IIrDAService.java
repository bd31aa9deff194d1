package com.ixtetro.tclfp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the IrDA service. Each method is tied to one transaction code in Stub. Proxy
 * and Stub must agree on that code, on the order of the arguments and on DESCRIPTOR.
 */
public interface IIrDAService
    extends IInterface
{

    /**
     * Server-side base class. A service subclasses it and implements the abstract methods, which
     * run when a remote caller transacts with this binder.
     */
    public abstract class Stub extends Binder implements IIrDAService
    {

        private static final class Proxy implements IIrDAService
        {

            public void setMode(int i) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument and rejects the call if it differs from DESCRIPTOR.
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(i);
                    mRemote.transact(TRANSACTION_setMode, obtain, obtain2, 0);
                    // Rethrows any exception the service reported. Nothing can be read from the
                    // reply before this, because every reply starts with the exception header.
                    obtain2.readException();
                }
                finally
                {
                    // Both parcels come from a shared pool. Recycling them in finally returns them
                    // even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public void registerCallback(IIrDAServiceCallback iirdaservicecallback) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is allowed and arrives as null. A non-null one arrives as
                    // its binder and is rebuilt on the service side by
                    // IIrDAServiceCallback.Stub.asInterface.
                    obtain.writeStrongInterface(iirdaservicecallback);
                    mRemote.transact(TRANSACTION_registerCallback, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void unregisterCallback(IIrDAServiceCallback iirdaservicecallback) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeStrongInterface(iirdaservicecallback);
                    mRemote.transact(TRANSACTION_unregisterCallback, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public DeviceType[] getDeviceTypes()
                throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDeviceTypes, obtain, obtain2, 0);
                    obtain2.readException();
                    // createTypedArray gives null when the service wrote a null array, so callers
                    // must handle null as well as an empty array.
                    DeviceType adevicetype[] = obtain2.createTypedArray(DeviceType.CREATOR);
                    return adevicetype;
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public Brand[] getBrands(int i)
                throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // The int goes right after the token, where case getBrands in onTransact reads
                    // it with readInt.
                    obtain.writeInt(i);
                    mRemote.transact(TRANSACTION_getBrands, obtain, obtain2, 0);
                    obtain2.readException();
                    Brand abrand[] = obtain2.createTypedArray(Brand.CREATOR);
                    return abrand;
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void reset() throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reset, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setRemoteId(int i) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(i);
                    mRemote.transact(TRANSACTION_setRemoteId, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int getStatus() throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, obtain, obtain2, 0);
                    obtain2.readException();
                    int i = obtain2.readInt();
                    return i;
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String[] getNames() throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNames, obtain, obtain2, 0);
                    obtain2.readException();
                    String as[] = obtain2.createStringArray();
                    return as;
                }
                finally
                {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public final String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface returns it, which lets
            // asInterface skip the Proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps a binder as this interface and returns null for null. A local implementation is
         * returned as is and called directly. Any other binder gets a Proxy.
         */
        public static IIrDAService asInterface(IBinder ibinder)
        {
            if (ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof IIrDAService))
                return (IIrDAService)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException
        {
            // Codes 1 to 0xffffff are the range for user calls (FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION). System codes outside it carry no token and go to super in
            // the default branch.
            if (i >= 0x1 && i <= 0xffffff)
                parcel.enforceInterface(DESCRIPTOR);
            switch (i)
            {
            default:
                // Codes not listed here go to Binder, which answers system transactions and
                // returns false for the rest.
                return super.onTransact(i, parcel, parcel1, j);

            case TRANSACTION_setMode: // '\t'
                setMode(parcel.readInt());
                // Each reply writes the no-exception header before any result, to match the Proxy
                // calling readException first.
                parcel1.writeNoException();
                break;

            case TRANSACTION_getStatus: // '\007'
                int k = getStatus();
                parcel1.writeNoException();
                parcel1.writeInt(k);
                break;

            case TRANSACTION_getNames: // '\b'
                String as[] = getNames();
                parcel1.writeNoException();
                parcel1.writeStringArray(as);
                break;

            case TRANSACTION_setRemoteId: // '\006'
                setRemoteId(parcel.readInt());
                parcel1.writeNoException();
                break;

            case TRANSACTION_reset: // '\005'
                reset();
                parcel1.writeNoException();
                break;

            case TRANSACTION_getBrands: // '\004'
                Brand abrand[] = getBrands(parcel.readInt());
                parcel1.writeNoException();
                // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the objects as a return
                // value.
                parcel1.writeTypedArray(abrand, 1);
                break;

            case TRANSACTION_getDeviceTypes: // '\003'
                DeviceType adevicetype[] = getDeviceTypes();
                parcel1.writeNoException();
                parcel1.writeTypedArray(adevicetype, 1);
                break;

            case TRANSACTION_unregisterCallback: // '\002'
                // A null binder becomes a null callback here, and that null is passed on to the
                // implementation.
                unregisterCallback(IIrDAServiceCallback.Stub.asInterface(parcel.readStrongBinder()));
                parcel1.writeNoException();
                break;

            case TRANSACTION_registerCallback: // '\001'
                registerCallback(IIrDAServiceCallback.Stub.asInterface(parcel.readStrongBinder()));
                parcel1.writeNoException();
                break;
            }
            return true;
        }

        /**
         * These numbers are the wire contract. Renumbering or reusing one breaks any peer built
         * with other numbers, and a code it does not know falls to super.onTransact.
         */
        static final int TRANSACTION_getNames = 8;

        static final int TRANSACTION_setMode = 9;

        static final int TRANSACTION_setRemoteId = 6;

        static final int TRANSACTION_getStatus = 7;

        static final int TRANSACTION_reset = 5;

        static final int TRANSACTION_getBrands = 4;

        static final int TRANSACTION_getDeviceTypes = 3;

        static final int TRANSACTION_unregisterCallback = 2;

        static final int TRANSACTION_registerCallback = 1;
    }

    // No-op implementation
    public class Default implements IIrDAService
    {
        @Override
        public void registerCallback(IIrDAServiceCallback iirdaservicecallback) throws RemoteException
        {
        }

        @Override
        public void setMode(int i) throws RemoteException
        {
        }

        @Override
        public int getStatus() throws RemoteException
        {
            // Returns 0 and null arrays, so code that falls back to Default must cope with null
            // results.
            return 0;
        }

        @Override
        public IBinder asBinder()
        {
            // With no binder, this object cannot be handed to another process.
            return null;
        }

        @Override
        public DeviceType[] getDeviceTypes() throws RemoteException
        {
            return null;
        }

        @Override
        public void reset() throws RemoteException
        {
        }

        @Override
        public Brand[] getBrands(int i) throws RemoteException
        {
            return null;
        }

        @Override
        public void unregisterCallback(IIrDAServiceCallback iirdaservicecallback) throws RemoteException
        {
        }

        @Override
        public String[] getNames() throws RemoteException
        {
            return null;
        }

        @Override
        public void setRemoteId(int i) throws RemoteException
        {
        }
    }


    public abstract void registerCallback(IIrDAServiceCallback iirdaservicecallback)
        throws RemoteException;

    public abstract void setMode(int i)
        throws RemoteException;

    public abstract int getStatus()
        throws RemoteException;

    public abstract DeviceType[] getDeviceTypes()
        throws RemoteException;

    public abstract void reset()
        throws RemoteException;

    public abstract Brand[] getBrands(int i)
        throws RemoteException;

    public abstract void unregisterCallback(IIrDAServiceCallback iirdaservicecallback)
        throws RemoteException;

    public abstract String[] getNames()
        throws RemoteException;

    public abstract void setRemoteId(int i)
        throws RemoteException;

    /**
     * Written as the token by Proxy and checked by Stub. If only one side changes it, every call
     * fails enforceInterface with a SecurityException.
     */
    public static final String DESCRIPTOR = "com.ixtetro.tclfp.IIrDAService";
}
