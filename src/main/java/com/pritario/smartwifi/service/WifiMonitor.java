/*
 * Registers itself with the WifiController when constructed and writes a log line for each Wi-Fi
 * state change and scan event while enabled. Level, configuration and filtering changes are
 * ignored. setEnabled turns the logging off and on without removing the listener.
 */
package com.pritario.smartwifi.service;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.log.Logger;

import java.util.List;

/**
 * Logs the Wi-Fi states and scan events the service's WifiController reports, while the service's
 * operations are enabled.
 */
final class WifiMonitor implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation {
	private final SmartWifiService service;
	private final WifiController wifiHelper;
	/**
	 * Starts true, so events are logged from construction until setEnabled(false).
	 */
	private boolean enabled = true;

	WifiMonitor(SmartWifiService service, WifiController wifiHelper) {
		this.service = service;
		this.wifiHelper = wifiHelper;
		this.wifiHelper.addListener(this);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final void onWifiEvent(int event) {
		if (enabled) {
			// The state number is logged by its name from getStateName, while scan events are
			// logged as raw numbers.
			Logger.log(service, Logger.callerInfo(), "State: " + WifiController.getStateName(event));
		}
	}

	@Override
	public final void onScanEvent(int event) {
		if (enabled) {
			Logger.log(service, Logger.callerInfo(), "Scan: " + event);
		}
	}

	@Override
	public final void onLevelChanged(int rssi) { /* do nothing */ }

	@Override
	public final void onConfigsChanged(List savedNetworks) { /* do nothing */ }

	@Override
	public final void onFilteringChanged() { /* do nothing */ }
}
