package com.pritario.common.wifi;

import java.util.List;

/**
 * What a WifiController tells its listeners. Wi-Fi events: 1-4 Wi-Fi turning on, on, turning off,
 * off; 5-8 authenticating to connected; 10 disconnected; 12 checking internet, 13 internet OK,
 * 14 no internet, 16 captive portal. Scan events: 101 started, 102 results, 103 taking too long,
 * 104 failed, 105 Wi-Fi off, 106 stopped.
 */
public interface ProfileListener {
	void onWifiEvent(int event);

	void onScanEvent(int event);

	/** The RSSI of the current connection changed. */
	void onLevelChanged(int rssi);

	/** The saved networks (SavedNetwork) changed. */
	void onConfigsChanged(List savedNetworks);

	/** The filter list changed. */
	void onFilteringChanged();
}
