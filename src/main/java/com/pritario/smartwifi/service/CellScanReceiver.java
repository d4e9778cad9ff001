package com.pritario.smartwifi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pritario.smartwifi.menuview.AutoOnItem;

/**
 * Waits for the scan results that follow a cell change, once: it unregisters itself, stops the
 * timeout and lets the monitor handle the change. When the timeout came first, the change has
 * been handled already.
 */
final class CellScanReceiver extends BroadcastReceiver {
	final CellLocationMonitor owner;
	private final Handler timeoutHandler;
	private final boolean addCurrent;
	private final AutoOnItem.CellIds cellIds;

	CellScanReceiver(CellLocationMonitor owner, Handler timeoutHandler, boolean addCurrent, AutoOnItem.CellIds cellIds) {
		this.owner = owner;
		this.timeoutHandler = timeoutHandler;
		this.addCurrent = addCurrent;
		this.cellIds = cellIds;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.context.unregisterReceiver(this);
		if (!timeoutHandler.hasMessages(0)) {
			return;
		}
		timeoutHandler.removeMessages(0);
		owner.scanning = false;
		owner.handleCellChange(cellIds, addCurrent);
	}
}
