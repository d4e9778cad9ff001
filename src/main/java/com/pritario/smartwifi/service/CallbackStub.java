/*
 * Binder base class for ICallback: a client subclasses it and implements onNotify, and the service
 * turns the received binder into an ICallback with asInterface. Incoming transactions with code 1
 * are unpacked into onNotify calls on this object.
 */
package com.pritario.smartwifi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side object of ICallback. In the same process asInterface returns it directly; across
 * processes the service gets a CallbackProxy.
 */
public abstract class CallbackStub extends Binder implements ICallback {
	static final String DESCRIPTOR = "com.pritario.smartwifi.service.ICallback";

	public CallbackStub() {
		// attachInterface lets queryLocalInterface find this object, so callers in the same
		// process skip parceling.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static ICallback asInterface(final IBinder iBinder) {
		if (iBinder == null)
			return null;

		final IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
		if (localInterface != null && localInterface instanceof ICallback) {
			return (ICallback)localInterface;
		}
		return new CallbackProxy(iBinder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
		switch (code) {
			case 1:
				// Rejects a parcel whose interface token is not this descriptor before the int is
				// read.
				data.enforceInterface(DESCRIPTOR);
				this.onNotify(data.readInt());
				reply.writeNoException();
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
