/*
 * Relays binding events to ServiceClient. On connect, it wraps the binder into the client's
 * service field, registers the client's callback and notifies the listener. On disconnect, it
 * unregisters the callback, clears the field and notifies the listener.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pritario.smartwifi.service.CallStub;
import com.pritario.smartwifi.log.Logger;

final class ServiceConnectionImpl implements ServiceConnection {
	final ServiceClient owner;

	ServiceConnectionImpl(ServiceClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		Logger.verbose(this, Logger.callerInfo(), "called");
		// Assigned before registering the callback and notifying the listener, so the client's
		// send methods already work when onConnected fires.
		this.owner.service = CallStub.asInterface(binder);
		try {
			this.owner.service.registerCallback(this.owner.serviceCallback);
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}
		if (this.owner.listener != null)
			this.owner.listener.onConnected();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Logger.verbose(this, Logger.callerInfo(), "called");
		try {
			this.owner.service.unregisterCallback(this.owner.serviceCallback);
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}
		this.owner.service = null;
		if (this.owner.listener != null)
			this.owner.listener.onDisconnected();
	}
}
