/*
 * Turns location fixes into Wi-Fi scans for WifiScanManager. Each fix sets locationUpdated, and
 * while Wi-Fi is on it re-queues HANDLE_LOCATION_SCAN, so ScanHandler restarts location updates
 * after scanInterval.
 */
package com.pritario.smartwifi.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pritario.smartwifi.smartwifipro_googleplay.Logger;

final class LocationUpdateListener implements LocationListener {
	final WifiScanManager owner;
	
	LocationUpdateListener(WifiScanManager owner) {
		this.owner = owner;		
    }

	@Override
	public final void onLocationChanged(Location location) {
		Logger.logAssert(this, "location is changed - accuracy: " + location.getAccuracy());
		// This is set even when Wi-Fi is off, and onScanEvent clears it on the next scan-result
		// event.
		this.owner.locationUpdated = true;
		if (location.getAccuracy() > 80) {
			if (!owner.wifiHelper.isWifiEnabled()) {
				return;
			}
			// A fix less accurate than 80 triggers no rescan. The next location scan comes after
			// 1000*60*3 = 180000 ms, and that interval stays until onScanEvent resets it.
			WifiScanManager.scanInterval = 1000*60*3;
			owner.handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_LOCATION_SCAN, WifiScanManager.scanInterval);
		} else {
			if (!owner.wifiHelper.isWifiEnabled()) {
				return;
			}
			// A fix with accuracy 80 or below ends this round of updates and asks for a scan,
			// whose results onScanEvent records against the tracker's last location.
			owner.locationTracker.stop();
			owner.wifiHelper.startScan(true);
			// The delay is the interval chosen by the last onScanEvent (15000 or 60000 ms), or the
			// 180000 ms set by the inaccurate-fix branch.
			owner.handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_LOCATION_SCAN, WifiScanManager.scanInterval);
			Logger.logAssert(this, "location repeat interval : " + WifiScanManager.scanInterval);
		}
    }

	@Override
	public final void onProviderDisabled(String provider) {
		
    }

	@Override
	public final void onProviderEnabled(String provider) {
		
    }

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
    }
}
