/*
 * Keeps the filtering items and, on Wi-Fi event 6 while enabled, passes the current saved networks
 * to a FilteringHandler. The handler then deletes the saved networks that match an item. context,
 * wifiHelper and items are package-visible because the handler reads them through its owner.
 */
package com.pritario.smartwifi.service;

import android.content.Context;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.smartwifipro_googleplay.Logger;

import java.util.List;

/**
 * @see com.pritario.common.wifi.ProfileListener
 */
public final class FilteringManager implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation {


	Context context;
	WifiController wifiHelper;
	List items;
	private FilteringHandler handler;

	private boolean enabled = true;
	
	
	public FilteringManager(final Context context, final WifiController wifiHelper){
		this.context = context;
		this.handler = new FilteringHandler(this);
		this.wifiHelper = wifiHelper;
		this.items = this.wifiHelper.getFilteringItems();
		
		this.wifiHelper.addListener(this);	
	}


	@Override
	public final void onWifiEvent(int event) {
		switch (event) {
			case 6:
				if (enabled) {
					// Each event 6 replaces the handler's pending list, so only the latest
					// saved-network list is filtered.
					handler.setPendingItems(wifiHelper.getSavedNetworks(true));
				}
				break;
			default:
				break;
		}
	}

	
	@Override
	public final void onConfigsChanged(final List itemList) { /* do nothing */ }


	@Override
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	
	public final void updateItems(final List items) {
		// Taking the WifiController lock makes the swap wait for any filtering pass in progress.
		WifiController.acquireLock(wifiHelper.lockObject, true);
		
		this.items = items;
		
		WifiController.releaseLock(wifiHelper.lockObject);
		
		Logger.logAssert(this, "itemcount: " + this.items.size());
	}
	
	
	/**
	 * @see com.pritario.common.wifi.ProfileListener#onScanEvent(int)
	 */
	@Override
	public final void onScanEvent(final int event) { /* do nothing */	}


	@Override
	public final void onLevelChanged(final int rssi) { /* do nothing */ }


	@Override
	public final void onFilteringChanged() { /* do nothing */ }
}
