/*
 * Binds to the app's own service through an intent named after ICall, then forwards settings and
 * item lists to it. bindToService creates the connection. Once connected, ServiceConnectionImpl
 * fills the service field and registers serviceCallback; on disconnect it clears the field. Every
 * send method does nothing while service is null, so calls made before the connection completes
 * are dropped, and remote failures are only printed.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;
import com.pritario.smartwifi.service.ICall;
import com.pritario.smartwifi.service.ICallback;
import com.pritario.smartwifi.log.Logger;

import java.util.List;

public final class ServiceClient implements Lifecycle {
	private Context context;
	private ServiceConnectionImpl connection;
	ServiceListener listener;

	ICall service;

	/**
	 * serviceCallback is created here so it already exists when the connection registers it after
	 * binding.
	 */
	public ServiceClient(Context context, ServiceListener listener) {
		this.connection = null;
		this.listener = null;

		this.serviceCallback = new ServiceCallbackStub(this);

		Logger.verbose(this, Logger.callerInfo(), "called");

		this.listener = listener;

		this.context = context;
	}

	ICallback serviceCallback;

	/**
	 * Returns -1 when the service is not bound or the remote call fails; otherwise it returns the
	 * result of setCellLocation called with the fixed first argument 9990.
	 */
	public final int queryServiceInt(int what) {
		int result = -1;
		if (this.service != null)
			try {
				result = this.service.setCellLocation(9990, what);
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}

		return result;
	}

	@Override
	public final void onResume() {
		//
	}

	public final void sendStringInt(String key, int value) {
		if (this.service != null)
			try {
				this.service.setIntSetting(key, value);
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}
	}

	public final void sendStringFlag(String key, boolean value) {
		if (this.service != null)
			try {
				this.service.setBooleanSetting(key, value);
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}
	}

	public final void sendFilteringList(List itemList) {
		if (this.service != null)
			try {
				this.service.applyFilteringItems(new FilteringItemListParcelableContainer(itemList));
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}
	}

	public final void broadcastOperation(boolean enable) {
		if (this.service != null)
			try {
				this.service.broadcastOperation(enable);
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}
	}

	@Override
	public final void onPause() {
		//
	}

	public final void sendAutoOnList(List autoOnList) {
		if (this.service != null)
			try {
				this.service.applyAutoOnItems(new AutoOnItemListParcelableContainer(autoOnList));
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}
	}

	/**
	 * Unbinds only if bindToService has created a connection; the service field and the callback
	 * registration are left as they are.
	 */
	@Override
	public final void onDestroy() {
		Logger.verbose(this, Logger.callerInfo(), "called", true);
		if (this.connection != null) {
			this.context.unbindService(this.connection);
			this.connection = null;
		}
	}

	/**
	 * Returns the result of bindService. True means the bind was requested; the service field is
	 * filled later, in onServiceConnected.
	 */
	public final boolean bindToService() {
		Logger.verbose(this, Logger.callerInfo(), "called");
		this.connection = new ServiceConnectionImpl(this);
		Intent intent = new Intent(ICall.class.getName());
		intent.setPackage(this.context.getPackageName());
		boolean result = this.context.bindService(
				intent, this.connection, Context.BIND_AUTO_CREATE);
		Logger.verbose(this, Logger.callerInfo(),
				"initService() bound with " + result);
		return result;
	}
}
