/*
 * Keeps one static SavedNetwork whose IP assignment is set to 0 and whose five addresses are set
 * to 0.0.0.0. It calls update on that network on Wi-Fi events 1, 3 and 10 when WifiConfigFactory
 * reports the SDK version out of range.
 */
package com.pritario.smartwifi.service;

import android.content.Context;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;

import java.util.List;

/**
 * @see com.pritario.common.wifi.ProfileListener
 */
public final class DefaultApSetup implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation {
	
	private Context context;
	private WifiController wifiHelper;

	private static SavedNetwork apConfig;
	private boolean enabled = true;
	
	public DefaultApSetup(final Context context, final WifiController wifiHelper){
		this.context = context;		
		this.wifiHelper = wifiHelper;

		this.wifiHelper.addListener(this);
		// apConfig is static, so each new instance replaces the configuration shared by all
		// instances.
		apConfig = WifiController.createSavedNetwork(this.context, null);
		apConfig.setIpAssignment(0, null);
		apConfig.setAddresses( 
			"0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0");		
	}


	@Override
	public final void onWifiEvent(final int event) {
		switch (event) {
			case 1:
			case 3:
				// Events 1 and 3 update regardless of enabled and then fall through to the event
				// 10 branch, so when enabled the update runs twice.
				if (WifiConfigFactory.isSdkVersionOutOfRange()) {
					apConfig.update(context);
				}
				// falls through
			case 10:
				if (enabled && WifiConfigFactory.isSdkVersionOutOfRange()) {
					apConfig.update(context);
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
