/*
 * Defines a Binder interface with nine remote calls: four take no argument and return an int
 * status, a String array or a typed array, one returns a typed array for an int argument, and the
 * rest take an int or a callback and return nothing. Stub.asInterface turns an IBinder into this
 * interface, handing back the local object when one is attached in the same process and a Proxy
 * otherwise. Each Proxy method packs an interface token and its arguments into a Parcel, sends it
 * under a transaction code and unpacks the reply. On the service side Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the abstract method the service implements
 * and writes the result back.
 */
package com.ixtetro.tclfp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIrDAService
    extends IInterface
{

    /**
     * Base class a service extends: it is the Binder the service hands out, and it dispatches
     * incoming transactions to the abstract methods.
     */
    public abstract class Stub extends Binder implements IIrDAService
    {

        private static final class Proxy implements IIrDAService
        {

            /**
             * Every Proxy call here uses flag 0, a synchronous transaction, so the caller blocks
             * until the service has run the method; readException rethrows any exception the
             * service recorded in the reply.
             */
            public void setMode(int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    mRemote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // Both parcels come from a pool and are recycled in finally, so they go back
                    // even when transact or readException throws; results must be read from reply
                    // before this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public void registerCallback(IIrDAServiceCallback iirdaservicecallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder; onTransact reads it back with readStrongBinder
                    // and IIrDAServiceCallback.Stub.asInterface, so a service in another process
                    // gets a callback Proxy, and a null callback arrives as null.
                    data.writeStrongInterface(iirdaservicecallback);
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(IIrDAServiceCallback iirdaservicecallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Packed exactly as in registerCallback, so the service receives the same
                    // callback binder it was given on registration.
                    data.writeStrongInterface(iirdaservicecallback);
                    mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public DeviceType[] getDeviceTypes()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDeviceTypes, data, reply, 0);
                    reply.readException();
                    // createTypedArray rebuilds each element with DeviceType.CREATOR; a null array
                    // written by the service comes back as null rather than as an empty array.
                    return reply.createTypedArray(DeviceType.CREATOR);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Brand[] getBrands(int i)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is written after the token and read by getBrands(data.readInt()) in
                    // onTransact; the write and read order must stay identical on both sides.
                    data.writeInt(i);
                    mRemote.transact(TRANSACTION_getBrands, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArray(Brand.CREATOR);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void reset() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setRemoteId(int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    mRemote.transact(TRANSACTION_setRemoteId, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getStatus() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // The status is read only after readException, because onTransact writes the
                    // no-exception marker before the int.
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String[] getNames() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNames, data, reply, 0);
                    reply.readException();
                    // A null array written by the service comes back as null.
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Remote binder that every call goes through; asBinder returns it so the proxy can be
             * passed on or compared.
             */
            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

        public Stub()
        {
            // Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
            // object within the same process, so local callers skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it was created in this process,
         * and otherwise a new Proxy; each call on a remote binder allocates a fresh Proxy.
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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Only codes in the user transaction range have their interface token checked; other
            // codes skip the check and reach Binder's own handling through the default branch.
            if (code >= 0x1 && code <= 0xffffff)
                data.enforceInterface(DESCRIPTOR);
            switch (code)
            {
            default:
                // Unknown codes go to Binder, which handles its built-in codes and returns false
                // for the rest.
                return super.onTransact(code, data, reply, flags);

            case TRANSACTION_setMode: // '\t'
                setMode(data.readInt());
                // writeNoException must come before any result so the Proxy's readException and
                // subsequent reads line up with what is written here.
                reply.writeNoException();
                break;

            case TRANSACTION_getStatus: // '\007'
                int status = getStatus();
                reply.writeNoException();
                reply.writeInt(status);
                break;

            case TRANSACTION_getNames: // '\b'
                String names[] = getNames();
                reply.writeNoException();
                reply.writeStringArray(names);
                break;

            case TRANSACTION_setRemoteId: // '\006'
                setRemoteId(data.readInt());
                reply.writeNoException();
                break;

            case TRANSACTION_reset: // '\005'
                reset();
                reply.writeNoException();
                break;

            case TRANSACTION_getBrands: // '\004'
                Brand brands[] = getBrands(data.readInt());
                reply.writeNoException();
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the elements as a
                // return value; the Proxy reads them with createTypedArray(Brand.CREATOR).
                reply.writeTypedArray(brands, 1);
                break;

            case TRANSACTION_getDeviceTypes: // '\003'
                DeviceType deviceTypes[] = getDeviceTypes();
                reply.writeNoException();
                reply.writeTypedArray(deviceTypes, 1);
                break;

            case TRANSACTION_unregisterCallback: // '\002'
                // The binder is wrapped back into a callback interface before the implementation
                // sees it, so the service calls it like a local object.
                unregisterCallback(IIrDAServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;

            case TRANSACTION_registerCallback: // '\001'
                registerCallback(IIrDAServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            }
            // Returning true tells Binder the code was handled, which is reached only by the named
            // cases.
            return true;
        }

        /**
         * Proxy and onTransact both use these constants, so a call such as getBrands is sent and
         * dispatched as code 4; a peer built with different numbers would run the wrong method.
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

        /**
         * Returns 0 and does nothing else.
         */
        @Override
        public int getStatus() throws RemoteException
        {
            return 0;
        }

        @Override
        public IBinder asBinder()
        {
            // Has no binder, so this object cannot be passed to another process.
            return null;
        }

        @Override
        public DeviceType[] getDeviceTypes() throws RemoteException
        {
            // Array results are null rather than empty, so callers using Default must handle null.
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


    /**
     * Implemented by the service; remote calls reach these through onTransact on a Binder thread,
     * while same-process calls through asInterface run directly on the caller's thread.
     */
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
     * Written at the start of every request and checked by enforceInterface, which throws
     * SecurityException on a mismatch; it is also the key for attachInterface and
     * queryLocalInterface, so both sides must use the same string.
     */
    public static final String DESCRIPTOR = "com.ixtetro.tclfp.IIrDAService";
}
