package com.pritario.smartwifi.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;

/**
 * Calls a bound client makes on SmartWifiService. CallStub serves them under transaction codes 1
 * to 9 (in the order below) and CallProxy sends them; the descriptor is this interface's name.
 */
public interface ICall extends IInterface {
	/** 1 */
	String getGreeting(int id) throws RemoteException;
	/** 2 */
	void registerCallback(ICallback callback) throws RemoteException;
	/** 3 */
	void unregisterCallback(ICallback callback) throws RemoteException;
	/** 4: setEnabled on every service operation */
	void broadcastOperation(boolean enable) throws RemoteException;
	/** 5 */
	void applyFilteringItems(FilteringItemListParcelableContainer container) throws RemoteException;
	/** 6 */
	void applyAutoOnItems(AutoOnItemListParcelableContainer container) throws RemoteException;
	/** 7 */
	int setCellLocation(int mcc, int cid) throws RemoteException;
	/** 8 */
	void setBooleanSetting(String key, boolean value) throws RemoteException;
	/** 9 */
	void setIntSetting(String key, int value) throws RemoteException;
}
