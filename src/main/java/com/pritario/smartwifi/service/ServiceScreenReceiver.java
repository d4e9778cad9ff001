package com.pritario.smartwifi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * When the screen goes on or off the cell is checked at once, since the phone's cell updates and
 * the service's CHECK_LOCATION alarm (screen off only) take over from each other there.
 */
final class ServiceScreenReceiver extends BroadcastReceiver {
	final SmartWifiService service;

	ServiceScreenReceiver(SmartWifiService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			service.cellListener.onCellLocationChanged(telephonyManager.getCellLocation());
		}
	}
}
