package com.pritario.smartwifi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off: WifiScanManager saves its lists and stops location updates. Screen on: the location
 * scan starts again after 1 s while Wi-Fi is on, as when Wi-Fi comes on.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final WifiScanManager owner;

	ScreenReceiver(WifiScanManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			owner.handler.removeMessages(ScanHandler.HANDLE_LOCATION_SCAN);
			owner.saveLists(owner.context);
			owner.locationTracker.stop();
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (owner.wifiHelper.isWifiEnabled()) {
				owner.handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_LOCATION_SCAN, 1000);
			}
		}
	}
}
