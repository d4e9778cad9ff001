/*
 * Deletes saved networks whose SSID matches a filtering item of the owning FilteringManager.
 * setPendingItems stores the saved-network list and replaces any queued message 0 with a new one.
 * Several calls in a row therefore lead to a single pass on the handler's thread, using the latest
 * list. handleMessage compares every filtering item with every saved network while it holds the
 * WifiController lock, disables and removes each match and shows a toast.
 */
package com.pritario.smartwifi.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.Iterator;
import java.util.List;

/**
 * @see android.os.Handler
 */
public final class FilteringHandler extends Handler {
    final FilteringManager owner;
    
	List pendingItems = null;

	///
	/// ===============================================================
	/// CONSTRUCTORS
	/// ===============================================================
	///
	
	
	public FilteringHandler(final FilteringManager owner) {
        this.owner = owner;
	}
	
	
	///
	/// ===============================================================
	/// METHODS
	/// ===============================================================
	///
	
	public final void setPendingItems(final List pendingItems) {
		this.pendingItems = pendingItems;
		
		this.removeMessages(0);
		this.sendEmptyMessageDelayed(0, 0);		
	}
	

	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		// If either list is null or empty there is nothing to compare, and the lock is not taken.
		if (owner.items == null || pendingItems == null
		|| owner.items.size() <= 0 || pendingItems.size() <= 0) {
			return;
		}
		
		String friendlyToastName = "Smart WiFi - ";
		
		// This is the same lock FilteringManager.updateItems holds while it replaces owner.items,
		// so the list cannot change during the pass.
		WifiController.acquireLock(owner.wifiHelper.lockObject, true);
		for (Iterator <FilteringItem> i = owner.items.iterator(); i.hasNext();) {
			FilteringItem filteringItem = i.next();
				
				for (Iterator <SavedNetwork> j = pendingItems.iterator(); j.hasNext();) {
					SavedNetwork savedNetwork = j.next();
					if (savedNetwork.wifiConfig != null) {
					    
						// Configuration SSIDs may be in quotes, so they are unquoted before the
						// comparison.
						if (filteringItem.ssid.equals(
							AccessPoint.unquoteSsid(
								savedNetwork.wifiConfig.SSID))) {
							//found
							owner.wifiHelper.disableNetwork(savedNetwork.wifiConfig.networkId);
							owner.wifiHelper.removeNetwork(savedNetwork.wifiConfig.networkId);
							
							
							// One toast is shown for each removed network.
							Toast.makeText(
								owner.context, 
								friendlyToastName + owner.context.getString(R.string.ap_filitering),
								Toast.LENGTH_SHORT).show();
							
							String logTag = "AAA";
							Logger.print(logTag, Logger.callerInfo() + "removed " + savedNetwork.wifiConfig.SSID);
						}
					}				
				}			
		}
		WifiController.releaseLock(owner.wifiHelper.lockObject);
		
		super.handleMessage(msg);
	}

}
