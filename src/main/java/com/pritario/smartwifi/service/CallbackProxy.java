/*
 * Turns onNotify into a binder transaction to a callback in another process. It uses code 1 and
 * the interface token that CallbackStub checks.
 */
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
		final Parcel data = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			data.writeInt(idx);
			// Flag 0 makes the call wait for the reply.
			binder.transact(1, data, reply, 0);
			// Rethrows here any exception the remote onNotify reported.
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
}
