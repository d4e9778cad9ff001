package com.pritario.smartwifi.service;

import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.menuview.AutoOnItem;

/**
 * Message 0 comes 10 s after a cell change that waits for scan results: when no results came in
 * time, the change is handled without them.
 */
final class CellScanTimeoutHandler extends Handler {
	final CellLocationMonitor owner;
	private final AutoOnItem.CellIds cellIds;
	private final boolean addCurrent;

	CellScanTimeoutHandler(CellLocationMonitor owner, AutoOnItem.CellIds cellIds, boolean addCurrent) {
		this.owner = owner;
		this.cellIds = cellIds;
		this.addCurrent = addCurrent;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			owner.scanning = false;
			owner.handleCellChange(cellIds, addCurrent);
		}
	}
}
