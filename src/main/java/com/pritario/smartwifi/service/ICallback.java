package com.pritario.smartwifi.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a client registers through ICall.registerCallback. CallbackStub serves it under
 * transaction code 1 and CallbackProxy sends it.
 */
public interface ICallback extends IInterface {
	void onNotify(int idx) throws RemoteException;
}
