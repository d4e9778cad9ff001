package com.pritario.smartwifi.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;

/**
 * Client side of ICall for a binder in another process. Each method writes the descriptor token,
 * then its arguments in the order CallStub reads them, under the same transaction code.
 */
final class CallProxy implements ICall
{
	//Instance 변수
	private IBinder binder;
	
	//Constructor
    CallProxy(IBinder binder) {
        this.binder = binder;
    }
    
    @Override
    public final int setCellLocation(final int n, final int n2) throws RemoteException {
        // Both parcels come from a pool. They are recycled in finally, even when transact or
        // readException throws.
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            obtain.writeInt(n);
            obtain.writeInt(n2);
            // Flag 0 makes this a blocking call that waits for the reply.
            binder.transact(7, obtain, obtain2, 0);
            // Rethrows an exception the service reported. It must run before the result is read,
            // because the stub's writeNoException header comes first in the reply.
            obtain2.readException();
            return obtain2.readInt();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final String getGreeting(final int n) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            obtain.writeInt(n);
            binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readString();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void applyAutoOnItems(final AutoOnItemListParcelableContainer parcelableContainer) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            // The flag 1 followed by the container, or a lone 0 for null, is what CallStub reads
            // as the null marker.
            if (parcelableContainer != null) {
                obtain.writeInt(1);
                parcelableContainer.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            binder.transact(6, obtain, obtain2, 0);
            obtain2.readException();
            // The stub echoes the container only when it received one, so a non-zero flag means
            // parcelableContainer is non-null here. The service's changes are copied into the
            // caller's object.
            if (obtain2.readInt() != 0) {
                parcelableContainer.readFromParcel(obtain2);
            }
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void applyFilteringItems(final FilteringItemListParcelableContainer parcelableContainer) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            if (parcelableContainer != null) {
                obtain.writeInt(1);
                parcelableContainer.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            binder.transact(5, obtain, obtain2, 0);
            obtain2.readException();
            // Same echo rule as applyAutoOnItems: the reply flag is non-zero only when a container
            // was sent.
            if (obtain2.readInt() != 0) {
                parcelableContainer.readFromParcel(obtain2);
            }
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

	/** 콜백 객체를 등록한다*/
    @Override
    public final void registerCallback(final ICallback callback) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            IBinder asBinder;
            // A null callback is sent as a null binder.
            if (callback != null) {
                asBinder = callback.asBinder();
            }
            else {
                asBinder = null;
            }
            obtain.writeStrongBinder(asBinder);
            binder.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void setIntSetting(final String s, final int n) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            obtain.writeString(s);
            obtain.writeInt(n);
            binder.transact(9, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void setBooleanSetting(final String s, final boolean b) throws RemoteException {
        int n = 0;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            obtain.writeString(s);
            // false goes out as 0, true as 1, matching the stub's != 0 check.
            if (b) {
                n = 1;
            }
            obtain.writeInt(n);
            binder.transact(8, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

	/** AutoOn 상태를 전달한다*/
    @Override
    public final void broadcastOperation(final boolean b) throws RemoteException {
        int n = 0;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            if (b) {
                n = 1;
            }
            obtain.writeInt(n);
            binder.transact(4, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        // Returns the remote binder, not this proxy.
        return binder;
    }

	/** 콜백 객체를 등록 해지한다*/
    @Override
    public final void unregisterCallback(final ICallback callback) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.pritario.smartwifi.service.ICall");
            IBinder asBinder;
            if (callback != null) {
                asBinder = callback.asBinder();
            }
            else {
                asBinder = null;
            }
            // The callback's binder must be the same one passed to registerCallback for the
            // service to match it.
            obtain.writeStrongBinder(asBinder);
            binder.transact(3, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
