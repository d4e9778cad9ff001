package com.pritario.smartwifi.service;

import android.os.Handler;
import android.os.Message;

/**
 * Scan timer of WifiAutoConnector: message 1 starts a scan and comes back after 6 s for as long as
 * the connector is enabled, connected with Wi-Fi on, and auto-disconnect and the service are on.
 */
final class ScanTimerHandler extends Handler {
	final WifiAutoConnector owner;

	ScanTimerHandler(WifiAutoConnector owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				owner.wifiHelper.startScan(false);
				if (owner.enabled && owner.wifiHelper.isConnected() && owner.wifiHelper.isWifiEnabled()
						&& owner.settings.getAutoDisconnect() && owner.settings.getLicensed()) {
					removeMessages(1);
					sendMessageDelayed(obtainMessage(1, msg.arg1, 0), 6000L);
				}
				break;
			default:
				break;
		}
	}
}
