/*
 * Disconnects from the current saved network and later reconnects to it depending on its signal in
 * scan results. On Wi-Fi event 14 or 16, when enabled and auto-disconnect is on, it remembers the
 * connected SavedNetwork, saves the configuration, disables that network and shows notification 3.
 * On scan event 102 it re-enables and reconnects the remembered network unless the scan shows its
 * access point below a cut-off derived from the last onLevelChanged value. Separately,
 * scheduleScan posts message 1 to a ScanTimerHandler 6 s later, and events 3, 8 and 10 and
 * setEnabled schedule or cancel that message.
 */
package com.pritario.smartwifi.service;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Message;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;

import java.util.Iterator;
import java.util.List;

public final class WifiAutoConnector implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation {

	private Context context;
	WifiController wifiHelper;
	ServicePreferences settings;
	private SmartWifiNotifier notifier;
	
	
	private ScanTimerHandler handler;
	
	boolean enabled = true;
	/**
	 * Last value from onLevelChanged; it is the base of the restore cut-off.
	 */
	int rssiThreshold = 0;
	
	/**
	 * Set on disconnect and cleared after the network is restored; while it is null, scan results
	 * are ignored.
	 */
	private SavedNetwork connectedItem = null;
	
	///
	/// ===============================================================
	/// CONSTRUCTORS
	/// ===============================================================
	///
	
	public WifiAutoConnector(Context context, ServicePreferences settings, WifiController wifiHelper, SmartWifiNotifier notifier){
		this.context = context;
		this.settings = settings;
		this.handler = new ScanTimerHandler(this);
		this.wifiHelper = wifiHelper;
		this.notifier = notifier;
		
		this.wifiHelper.addListener(this);

		scheduleScan();
	}

	
	///
	/// ===============================================================
	/// METHODS
	/// ===============================================================
	///


	private void scheduleScan(){
		Message timeMsg = new Message();
		timeMsg.what = 1;
		timeMsg.arg1 = 99;

		// A pending message is pushed back to 6 s from now without checking the conditions again;
		// only a fresh schedule needs them all.
		if(handler.hasMessages(1)){
			handler.removeMessages(1);
			handler.sendMessageDelayed(timeMsg, 6000L);
		}else{
			if (enabled && wifiHelper.isConnected() && wifiHelper.isWifiEnabled() 
			&& settings.getAutoDisconnect() && settings.getLicensed()){				
				
				handler.sendMessageDelayed(timeMsg, 6000L);
			}
		}
	}


	private void cancelScan(){
		handler.removeMessages(1);
	}


	@Override
	public final void onWifiEvent(int event) {
		WifiInfo info;
		switch (event) {
		case 14:
		case 16:
			if (enabled && settings.getAutoDisconnect()) {
				info = wifiHelper.getConnectionInfo();
				if (info != null) {
					int netId = info.getNetworkId();

					List <SavedNetwork> savedNetworks = wifiHelper.getSavedNetworks(false);
					if (savedNetworks != null) {
						Iterator <SavedNetwork> itr = savedNetworks.iterator();
						while (itr.hasNext()) {
							SavedNetwork network = itr.next();
							// If several saved networks share the id, the last one wins; if none
							// does, connectedItem keeps its earlier value, yet the network is
							// still disabled.
							if (netId == network.wifiConfig.networkId) {
								connectedItem = network;
							}
						}
						
						wifiHelper.saveConfiguration();
						wifiHelper.disableNetwork(netId);
					}
				}
				
				notifier.showNotification(3, null);
			}
			break;
		case 3:
		case 10:
			cancelScan();
			break;
		case 8:
			scheduleScan();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onScanEvent(int event) {
		switch (event) {
		case 102:
			if (connectedItem != null && enabled) {
				
				List <ScanResult> scanResults = wifiHelper.getScanResults();
				if (scanResults != null) {
					Iterator <ScanResult> itr = scanResults.iterator();
					
					// the remembered network is restored unless its AP is seen below the threshold
					boolean disconnect = false;
					while (itr.hasNext()) {
						ScanResult scanResult = itr.next();
						if (AccessPoint.matches(scanResult, connectedItem.wifiConfig)) {
							// The cut-off is the threshold plus 10, held between -75 and -50: a
							// threshold of -70 gives -60, -90 gives -75 and -30 gives -50. A
							// result at -65 against a cut-off of -60 blocks the restore.
							int level = rssiThreshold + 10;
							if (level > -50) {
								level = -50;
							}
							
							if (level < -75) {
								level = -75;
							}
							
							if (scanResult.level < level) {
								disconnect = true;
							} else {
								disconnect = false;
							}
							
							// Only the first matching scan result decides.
							break;
						}
					}
					if (!disconnect && connectedItem != null) {
						wifiHelper.enableNetwork(connectedItem.wifiConfig.networkId, false);
						wifiHelper.updateNetwork(connectedItem);
						
						wifiHelper.reconnect();
						
						connectedItem = null;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public final void onConfigsChanged(final List itemList) { /* do nothing */ }

	@Override
	public final void setEnabled(final boolean newEnabled) { 
		enabled = newEnabled;
		
		if (enabled) {
			scheduleScan();
		} else {
			cancelScan();
		}
	}

	@Override
	public final void onLevelChanged(final int newRssiThreshold) {
		rssiThreshold = newRssiThreshold;
	}

	@Override
	public final void onFilteringChanged() { /* do nothing */ }

}
