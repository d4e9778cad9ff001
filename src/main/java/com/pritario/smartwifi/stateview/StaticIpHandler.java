package com.pritario.smartwifi.stateview;

import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;

/**
 * Applies the static IP setting StateView has just written: message 100 counts the setting and,
 * when an address is held, drops the link and joins again, so that the next address comes from
 * the new setting.
 */
final class StaticIpHandler extends Handler {

	final StateView stateView;

	StaticIpHandler(StateView stateView) {
		this.stateView = stateView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			++UsageStats.staticIpCount;

			// STEP_2 of the obtain-IP stage: an address is held.
			if (stateView.obtainIpState == 2) {
				stateView.wifiController.disconnect();
				stateView.wifiController.reconnect();
			}
		}
	}
}
