/*
 * Switches Wi-Fi off after a configured delay while the radio is on but not connected. The
 * constructor registers with the WifiController and tries to schedule a repeating AUTO_OFF
 * broadcast to BackgroundReceiver. Wi-Fi events and setEnabled then schedule or cancel that
 * broadcast. turnOffWifi cancels the broadcast before it switches the radio off and shows
 * notification 4.
 */
package com.pritario.smartwifi.service;

import android.content.Context;
import android.os.SystemClock;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.log.AppUtils;

import java.util.List;

public final class AutoOffScheduler implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation {
	private boolean enabled = true;
	private Context context;
	private ServicePreferences settings;
	private SmartWifiNotifier notifier;
	private WifiController wifiHelper;
	
	
	///
	/// ===============================================================
	/// CONSTRUCTORS
	/// ===============================================================
	///
	
	public AutoOffScheduler(final Context context, final ServicePreferences settings, 
			final WifiController wifiHelper, final SmartWifiNotifier notifier){
		this.context = context;
		this.settings = settings;
		this.notifier = notifier;
		this.wifiHelper = wifiHelper;
		
		this.wifiHelper.addListener(this);
		//schedule first turn off
		scheduleAutoOff();
	}

	
	///
	/// ===============================================================
	/// METHODS
	/// ===============================================================
	///
	
	
	private void scheduleAutoOff(){
		// All five conditions must hold; when any of them fails, an alarm set earlier is left as
		// it is rather than cancelled.
		if (enabled && !wifiHelper.isConnected() && wifiHelper.isWifiEnabled() &&
			settings.getAutoWifiOff() != 0 && settings.getLicensed()){
			long time = settings.getAutoWifiOff(); 
			// Cancelling first restarts the countdown: with a delay of 600000 ms the broadcast
			// fires 600000 ms of elapsed realtime from now and then every 600000 ms.
			AppUtils.cancelBroadcast(context, "com.pritario.smartwifi.receive.AUTO_OFF",
				BackgroundReceiver.class);	
			AppUtils.scheduleRepeatingBroadcast(context,
				"com.pritario.smartwifi.receive.AUTO_OFF", SystemClock
				.elapsedRealtime() + time, time,
				BackgroundReceiver.class);
		}
	}
	
	
	private void cancelAutoOff(){		
		AppUtils.cancelBroadcast(context, "com.pritario.smartwifi.receive.AUTO_OFF",
				BackgroundReceiver.class);
	}
	
	
	/**
	 * turn off wifi and cancels autooff if not set off 
	 */
	public final void turnOffWifi() {
		//cancel if this is called from other reasons
		cancelAutoOff();
		// The notification appears only when this call actually switched Wi-Fi off.
		if (enabled && wifiHelper.isWifiEnabled()){
			wifiHelper.setWifiEnabled(false);
			notifier.showNotification(4, null);
		}
	}

	
	@Override
	public final void onWifiEvent(int event) {
		// Events 2 and 10 retry scheduling, which still checks every condition; events 3, 4 and 8
		// cancel.
		switch (event) {
			case 2:
			case 10:
				scheduleAutoOff();
				break;
			case 3:
			case 4:
			case 8:
				cancelAutoOff();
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
		
		if (enabled){
			scheduleAutoOff();
		}else{
			cancelAutoOff();
		}
	}

	@Override
	public final void onScanEvent(int event) { /* do nothing */ }

	@Override
	public final void onLevelChanged(int rssi) { /* do nothing */ }

	@Override
	public final void onFilteringChanged() { /* do nothing */ }

}
