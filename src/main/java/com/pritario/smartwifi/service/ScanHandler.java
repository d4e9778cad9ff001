package com.pritario.smartwifi.service;

import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.smartwifipro_googleplay.Logger;

public final class ScanHandler extends Handler {
	public static final int HANDLE_LAZY_SCAN = 107;
	public static final int HANDLE_LOCATION_SCAN = 105;
	public static final int HANDLE_TRY_ANALYZE = 106;
	final WifiScanManager owner;
	
	public ScanHandler(WifiScanManager owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_TRY_ANALYZE:
			// Drops duplicate analysis requests queued while this one waited.
			removeMessages(HANDLE_TRY_ANALYZE);
			int status= com.pritario.common.PritarioAgent.AgentStatus.getStatus(owner.context);
			// send only with enough entries and an agent status of 1 or 6
			if (owner.toSendMap.size() >= 10 && (status == 1 || status == 6)) {
				Logger.logAssert(this, "start scanloc sender thread / tosendlist count: " + owner.toSendMap.size());
				ScanLocListSender scanLocListSender = new ScanLocListSender(this);
				scanLocListSender.start();
			}
			break;
		case HANDLE_LAZY_SCAN:
			owner.saveLists(owner.context);
			break;
		case HANDLE_LOCATION_SCAN:
			// Pending duplicates are dropped, then this message starts the location updates, from
			// the network provider only.
			removeMessages(HANDLE_LOCATION_SCAN);
			owner.locationTracker.start(false);
			break;
		}
		super.handleMessage(msg);
	}

	
}
