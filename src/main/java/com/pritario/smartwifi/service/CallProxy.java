/*
 * Client side of the ICall binder interface: each method packs its arguments into a Parcel, sends
 * them to the remote object with a fixed transaction code and unpacks the reply. Every call writes
 * the interface token first, so CallStub.onTransact can check it, then writes the arguments in the
 * exact order the stub reads them. Codes 1 to 9 pair each method with one case in
 * CallStub.onTransact, so changing a code or the argument order on only one side breaks that call.
 * Both parcels are recycled in finally blocks, even when transact or readException throws.
 */
package com.pritario.smartwifi.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;

final class CallProxy implements ICall
{
	//Instance 변수
	private IBinder binder;
	
	//Constructor
    CallProxy(IBinder binder) {
        this.binder = binder;
    }
    
    @Override
    public final int setCellLocation(final int mcc, final int cid) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            data.writeInt(mcc);
            data.writeInt(cid);
            // Flags 0 makes the call synchronous, so reply is filled when transact returns. Code 7
            // reaches setCellLocation in CallStub, and mcc is written before cid because the stub
            // reads them in that order.
            binder.transact(7, data, reply, 0);
            // Rethrows an exception the stub reported; on success it consumes the no-exception
            // marker that comes before the return value.
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getGreeting(final int id) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            data.writeInt(id);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void applyAutoOnItems(final AutoOnItemListParcelableContainer parcelableContainer) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            // A leading int tells the stub whether a container follows: 1 and then its contents,
            // or 0 for null, which the stub turns back into a null argument.
            if (parcelableContainer != null) {
                data.writeInt(1);
                parcelableContainer.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            binder.transact(6, data, reply, 0);
            reply.readException();
            // After applyAutoOnItems runs, the stub writes the container back, with flag 1 only if
            // it received one, and reading it into the caller's object lets the caller see the
            // remote changes. When null was sent the flag is 0, so the null reference is never
            // touched.
            if (reply.readInt() != 0) {
                parcelableContainer.readFromParcel(reply);
            }
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void applyFilteringItems(final FilteringItemListParcelableContainer parcelableContainer) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            if (parcelableContainer != null) {
                data.writeInt(1);
                parcelableContainer.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            binder.transact(5, data, reply, 0);
            reply.readException();
            // Same echo rule as applyAutoOnItems: the reply flag is non-zero only when a container
            // was sent.
            if (reply.readInt() != 0) {
                parcelableContainer.readFromParcel(reply);
            }
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

	/** 콜백 객체를 등록한다*/
    @Override
    public final void registerCallback(final ICallback callback) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            // Sends the callback's binder so the service can call back across processes; a null
            // callback goes over as a null binder, which the stub hands to
            // CallbackStub.asInterface.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            binder.transact(2, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setIntSetting(final String key, final int value) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            // The key is written before the value, which matches the read order in the stub's case
            // 9.
            data.writeString(key);
            data.writeInt(value);
            binder.transact(9, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setBooleanSetting(final String key, final boolean value) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            data.writeString(key);
            // Booleans travel as int 1 or 0, and the stub treats any non-zero value as true.
            data.writeInt(value ? 1 : 0);
            binder.transact(8, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

	/** AutoOn 상태를 전달한다*/
    @Override
    public final void broadcastOperation(final boolean enable) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            data.writeInt(enable ? 1 : 0);
            binder.transact(4, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

	/** 콜백 객체를 등록 해지한다*/
    @Override
    public final void unregisterCallback(final ICallback callback) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            binder.transact(3, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
