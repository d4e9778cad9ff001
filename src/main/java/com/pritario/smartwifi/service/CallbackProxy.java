package com.pritario.smartwifi.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ICallback for a callback binder in another process; writes what CallbackStub reads.
 */
final class CallbackProxy implements ICallback {
	private IBinder binder;

	CallbackProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onNotify(final int idx) throws RemoteException {
		final Parcel obtain = Parcel.obtain();
		final Parcel obtain2 = Parcel.obtain();
		try {
			obtain.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			obtain.writeInt(idx);
			binder.transact(1, obtain, obtain2, 0);
			obtain2.readException();
		}
		finally {
			obtain2.recycle();
			obtain.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return binder;
	}
}
