package com.pritario.smartwifi.accesspoint;

/**
 * Told when WifiApManager's selected (connected) entry changes; the entry may be null.
 */
public interface ApSelectionListener {
	void onSelectionChanged(AccessPoint accessPoint);
}
