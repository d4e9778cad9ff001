package com.pritario.common.wifi;

/**
 * Smart Connect's state: 1 running, 2 cancelled, 3 connected, 4 nothing left to try.
 */
public interface ConnectionObserver {
	void onStateChanged(int state);
}
