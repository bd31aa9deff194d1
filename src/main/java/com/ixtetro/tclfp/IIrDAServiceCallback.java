/*
 * Defines the one-way Binder interface a service uses to report back to a registered client
 * through five calls carrying ints, IrCommand, Device and Rooms objects, and a ProgramInfo array.
 * Stub.asInterface wraps a binder as the local object or a Proxy; each Proxy method writes the
 * token and arguments and sends them with the one-way flag, so it returns without waiting and
 * reads no reply. Stub.onTransact reads the arguments in the same order and calls the client's
 * implementation. Parcels marks nullable Parcelable arguments with a presence flag so null can
 * cross the process boundary.
 */
package com.ixtetro.tclfp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IIrDAServiceCallback
    extends IInterface
{

    public abstract class Stub extends Binder implements IIrDAServiceCallback
    {

        /**
         * Used by the service to call a client in another process; all methods share mRemote.
         */
        private static final class Proxy implements IIrDAServiceCallback
        {

            /**
             * Flag 1 is IBinder.FLAG_ONEWAY with a null reply, so the call returns as soon as it
             * is queued and exceptions thrown by the client's implementation never come back to
             * the caller.
             */
            public void onFailure(int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    mRemote.transact(TRANSACTION_onFailure, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onDeviceCommand(int id, IrCommand irCommand, Device device) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Order is id, then irCommand, then device, matching the reads in onTransact;
                    // a non-null IrCommand writes 1 followed by its fields, while a null Device
                    // writes only 0.
                    Parcels.writeTypedObject(data, irCommand, 0);
                    Parcels.writeTypedObject(data, device, 0);
                    mRemote.transact(TRANSACTION_onDeviceCommand, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onRoomsChanged(Rooms rooms) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Parcels.writeTypedObject(data, rooms, 0);
                    mRemote.transact(TRANSACTION_onRoomsChanged, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onProgramList(ProgramInfo[] programInfos) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arrays use Parcel's own typed-array encoding rather than Parcels; a null
                    // array is read back as null by createTypedArray.
                    data.writeTypedArray(programInfos, 0);
                    mRemote.transact(TRANSACTION_onProgramList, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onCommandResult(int i, IrCommand irCommand) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    Parcels.writeTypedObject(data, irCommand, 0);
                    mRemote.transact(TRANSACTION_onCommandResult, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public final String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            private IBinder mRemote;

            /**
             * Holds the client binder obtained from asInterface; no other state is kept.
             */
            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

        public Stub()
        {
            // Lets asInterface return this object directly when the service and client share a
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIrDAServiceCallback asInterface(IBinder ibinder)
        {
            if (ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof IIrDAServiceCallback))
                return (IIrDAServiceCallback)iinterface;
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
            // Token check for user transaction codes only, as in the service interface.
            if (code >= 0x1 && code <= 0xffffff)
                data.enforceInterface(DESCRIPTOR);
            switch (code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            case TRANSACTION_onCommandResult: // '\005'
                // No reply is written in any case because the sender used a one-way transaction
                // and passed no reply parcel.
                onCommandResult(data.readInt(), (IrCommand)Parcels.readTypedObject(data, IrCommand.CREATOR));
                break;

            case TRANSACTION_onProgramList: // '\004'
                onProgramList(data.createTypedArray(ProgramInfo.CREATOR));
                break;

            case TRANSACTION_onRoomsChanged: // '\003'
                onRoomsChanged((Rooms)Parcels.readTypedObject(data, Rooms.CREATOR));
                break;

            case TRANSACTION_onDeviceCommand: // '\002'
                // Arguments are read in the order the Proxy wrote them; swapping reads would hand
                // IrCommand bytes to Device.CREATOR.
                onDeviceCommand(data.readInt(), (IrCommand)Parcels.readTypedObject(data, IrCommand.CREATOR), (Device)Parcels.readTypedObject(data, Device.CREATOR));
                break;

            case TRANSACTION_onFailure: // '\001'
                onFailure(data.readInt());
                break;
            }

            return true;
        }

        /**
         * Shared by Proxy and onTransact; both processes must use the same numbers for each
         * callback.
         */
        static final int TRANSACTION_onCommandResult = 5;

        static final int TRANSACTION_onProgramList = 4;

        static final int TRANSACTION_onRoomsChanged = 3;

        static final int TRANSACTION_onDeviceCommand = 2;

        static final int TRANSACTION_onFailure = 1;
    }


    /**
     * Encodes a nullable Parcelable as an int marker followed by its body: a Rooms object is
     * written as 1 then its fields, a null one as a lone 0.
     */
    public static class Parcels
    {
        private static <T> T readTypedObjectInternal(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any non-zero marker counts as present; on 0 the creator is never called and nothing
            // more is consumed from the parcel.
            if(parcel.readInt()!=0) return creator.createFromParcel(parcel);
            return null;
        }

        private static <T extends Parcelable> void writeTypedObjectInternal(Parcel out, T nullable, int parcelableFlags) {
            if (nullable != null) {
                out.writeInt(1);
                nullable.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Takes a raw Creator and returns Object, so callers cast the result and must pass the
         * CREATOR of the type they cast to.
         */
        static Object readTypedObject(Parcel parcel, Parcelable.Creator creator){
               return readTypedObjectInternal(parcel, creator);
        }

        /**
         * Flags are passed straight to writeToParcel; every caller in this file passes 0.
         */
        static void writeTypedObject(Parcel out, Parcelable nullable, int parcelableFlags) {
            writeTypedObjectInternal(out,nullable,parcelableFlags);
        }
    }

    // No-op implementation
    public class Default implements IIrDAServiceCallback
    {
        @Override
        public void onProgramList(ProgramInfo[] programInfos) throws RemoteException
        {
        }

        @Override
        public void onCommandResult(int i, IrCommand irCommand) throws RemoteException
        {
        }

        @Override
        public IBinder asBinder()
        {
            // Has no binder, so it cannot be registered with a service in another process.
            return null;
        }

        @Override
        public void onFailure(int i) throws RemoteException
        {
        }

        @Override
        public void onDeviceCommand(int i, IrCommand irCommand, Device device) throws RemoteException
        {
        }

        @Override
        public void onRoomsChanged(Rooms rooms) throws RemoteException
        {
        }
    }

    /**
     * Called on a Binder thread when the service is remote; since calls are one-way, the service
     * does not wait for these to finish.
     */
    public abstract void onCommandResult(int i, IrCommand irCommand)
        throws RemoteException;

    public abstract void onProgramList(ProgramInfo programInfos[])
        throws RemoteException;

    public abstract void onRoomsChanged(Rooms rooms)
        throws RemoteException;

    public abstract void onDeviceCommand(int i, IrCommand irCommand, Device device)
        throws RemoteException;

    public abstract void onFailure(int i)
        throws RemoteException;

    /**
     * Both ends must use this exact string: it is written into every callback transaction and
     * checked by enforceInterface.
     */
    public static final String DESCRIPTOR = "com.ixtetro.tclfp.IIrDAServiceCallback";
}
