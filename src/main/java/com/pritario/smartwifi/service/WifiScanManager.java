/*
 * Builds toSendMap, which maps each BSSID to an ApEntry holding the access point with its location
 * and rank score, and sentMap, which holds scores of entries already sent. Both are guarded by a
 * single-permit semaphore. Scanning runs as a loop: ScanHandler starts location updates,
 * LocationUpdateListener flags a fix and requests a scan, and onScanEvent records scan results
 * against the fix and sets scanInterval for the next round. Wi-Fi events save the lists, queue
 * location scans, or record the connected AP and queue HANDLE_TRY_ANALYZE. setEnabled(true)
 * schedules a delayed save through HANDLE_LAZY_SCAN.
 */
package com.pritario.smartwifi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

/**
 * Records access points seen in Wi-Fi scans together with the last known
 * location, and keeps the favorite / not-favorite AP lists in private files.
 */
public final class WifiScanManager implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation {
	/**
	 * allowDistance is the highest rank score a scan result may have and still be recorded.
	 * updateDistanceLevels overwrites both values from preferences.
	 */
	public static int allowDistance = 120;
	public static int removeDistance = 108;
	//노드 갯수
	public static final int TRASH_NODE = 200;
	public static final int SCAN_ACTIVE_PERIOD = 1000 * 15;
	/**
	 * Static and shared with LocationUpdateListener as the delay before the next location scan. It
	 * is 15000 ms after a scan round that added or improved an entry, 60000 ms after one that did
	 * not, and 180000 ms after an inaccurate fix.
	 */
	public static int scanInterval = SCAN_ACTIVE_PERIOD;
	private static final int SCAN_PASSIVE_PERIOD = 1000 * 60 * 1;
	/**
	 * Set by LocationUpdateListener on each fix and cleared by the next scan-result event, so one
	 * fix feeds at most one recording round.
	 */
	boolean locationUpdated = false;
	/**
	 * A single permit guards both maps and their files, held across loadLists, saveLists and the
	 * update loops.
	 */
	Semaphore fileLock = null;
	Context context;
	WifiController wifiHelper;
	/**
	 * Maps BSSID to the Integer score of entries already sent, while toSendMap maps BSSID to
	 * ApEntry. loadLists fills both in the constructor.
	 */
	public TreeMap sentMap = null;
	public TreeMap toSendMap = null;
	public boolean favoriteChanged = false;
	public boolean notFavoriteChanged = false;
	AddressLookup locationTracker;
	/**
	 * Wall-clock time of the last scan-result event, stamped onto recorded entries, and 0 before
	 * the first.
	 */
	private long lastScanTime = 0;
	BroadcastReceiver screenReceiver;
	ScanHandler handler = new ScanHandler(this);
	AppPreferences preferences;
	
	public WifiScanManager(Context context, WifiController wifiHelper, AppPreferences preferences) {
		this.context = context;
		this.wifiHelper = wifiHelper;
		this.preferences = preferences;
		fileLock = new Semaphore(1);
		wifiHelper.addListener(this);
		this.screenReceiver = new ScreenReceiver(this);
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			//
		}
		// Loading happens before the first location scan is queued, so both maps are non-null by
		// the time the handler uses them.
		loadLists(context);
		this.locationTracker = new AddressLookup(context);
		locationTracker.setListener(new LocationUpdateListener(this));
		if (this.wifiHelper.isWifiEnabled()) {
			// The first location scan is queued only when Wi-Fi is already on. Otherwise
			// onWifiEvent(2) queues it.
			handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_LOCATION_SCAN, 1000);
		}
		updateDistanceLevels();
	}

	final void updateDistanceLevels() {
		allowDistance = preferences.getDistanceLevel();
		// Integer division picks the margin. Level 120 gives 120/10 = 12, at least 5, so
		// removeDistance is 108. Level 40 gives 4, so removeDistance is 40-5 = 35. The switch
		// happens at level 50.
		if (allowDistance/10 >= 5) {
			removeDistance = allowDistance-(allowDistance/10);
		} else {
			removeDistance = allowDistance-5;
		}
		Logger.logAssert(this, "distance base is changed - allow: " + allowDistance + " / remove: " + removeDistance);
	}

	private static int rankScore(ScanResult scanResult, Location location) {
		// Lower means closer: the absolute signal level over 3 plus the fix's accuracy radius,
		// both truncated. Level -66 dBm with accuracy 30.7 gives 22 + 30 = 52.
		return Math.abs(scanResult.level)/3 + (int)location.getAccuracy();
	}

	/**
	 * Records the connected AP. It finds the AP's scan result by case-insensitive BSSID, scores it
	 * against the last fix, and adds a full entry with DHCP and connection details, the captive
	 * flag and the static-IP flag. Unlike onScanEvent, no allowDistance, security, sent-list or
	 * size limit applies. Without connection info or a matching scan result it returns with no
	 * change.
	 */
	private void recordCurrentAp(boolean captive) {
		WifiInfo myApInfo = wifiHelper.getConnectionInfo();
		DhcpInfo dhcpInfo = wifiHelper.getDhcpInfo();
		if (myApInfo == null || dhcpInfo == null) {
			return;
		}
		String bssid = myApInfo.getBSSID();
		List<ScanResult> scanResults = wifiHelper.getScanResults();
		ScanResult myApData = null;
		for (ScanResult scanResult : scanResults) {
			if (scanResult != null) {
				if (scanResult.BSSID != null && scanResult.BSSID.equalsIgnoreCase(bssid)) {
					myApData = scanResult;
					break;
				}
			}
		}

		if (myApData == null) {
			// the connected AP is not in the scan results
			return;
		}

		int distance;
		Location location = locationTracker.getLastLocation();
		if (location == null) {
			distance = Integer.MAX_VALUE;
		} else {
			distance = rankScore(myApData, location);
		}

		try {
			fileLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		List<SavedNetwork> savedNetworks = wifiHelper.getSavedNetworks(true);
		SavedNetwork myApProfile = null;
		int networkId = myApInfo.getNetworkId();
		for (SavedNetwork profile : savedNetworks) {
			if (profile.wifiConfig != null && profile.wifiConfig.networkId == networkId) {
				myApProfile = profile;
				break;
			}
		}

		boolean staticIp = false;
		// A saved profile whose getIpAssignment() is 1 uses a static IP. With no matching profile, the
		// entry does not.
		if (myApProfile != null && myApProfile.getIpAssignment() == 1) {
			staticIp = true;
		}
		ApEntry oldAp = (ApEntry)toSendMap.get(bssid);
		if (oldAp == null) {
			oldAp = new ApEntry(myApData, location, distance, dhcpInfo, myApInfo, captive, staticIp, lastScanTime);
			toSendMap.put(myApData.BSSID, oldAp);
			notFavoriteChanged = true;
		} else {
			// Only a strictly lower score replaces an entry. With no fix the score is
			// Integer.MAX_VALUE, which never replaces one.
			if (oldAp.distance > distance) {
				oldAp.setLocation(location);
				oldAp.update(myApData, lastScanTime);
				oldAp.distance = distance;
				toSendMap.put(myApData.BSSID, oldAp);
				notFavoriteChanged = true;
			}
		}
		try {
			fileLock.release();
		} catch (Exception e) {
			//
		}
	}

	@Override
	public final void onWifiEvent(int event) {
		// 2 queues a location scan after 1 s. 4 saves the lists and refreshes location. 13 records
		// the current AP and queues analysis. 16 records it as captive.
		switch (event) {
		case 2: {
			handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_LOCATION_SCAN, 1000);
			break;
		}
		case 4: {
			saveLists(this.context);
			locationTracker.stop();
			break;
		}
		case 13: {
			recordCurrentAp(false);
			handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_TRY_ANALYZE, 0);
			break;
		}
		case 16: {
			recordCurrentAp(true);
			break;
		}
		}
	}

	/**
	 * Each file loads on its own. A missing file, unreadable data or another exception leaves that
	 * map as a new empty TreeMap, and a successful load clears its changed flag.
	 */
	private void loadLists(Context context) {
		FileInputStream fis;
		Logger.logAssert(this, " called");
		try {
			fileLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			fis = context.openFileInput(".favoriteaplist.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			sentMap = (TreeMap) ois.readObject();
			ois.close();
			fis.close();

			favoriteChanged = false;
			Logger.logInfo(this, ".favoriteaplist.dat is loaded from / .favoriteaplist.dat");

		} catch (Exception e) {
			sentMap = new TreeMap();
			Logger.logError(this, "exception / create new mSendedList");
			e.printStackTrace();

		}
		
		try {
			fis = context.openFileInput(".notfavoriteaplist.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			toSendMap = (TreeMap) ois.readObject();
			ois.close();
			fis.close();
			
			notFavoriteChanged = false;
			Logger.logInfo(this, ".notfavoriteaplist.dat is loaded from / .notfavoriteaplist.dat");

		} catch (Exception e) {
			toSendMap = new TreeMap();
			Logger.logError(this, "exception / create new mToSendList");
			e.printStackTrace();
		}
		
		try {
			fileLock.release();
		} catch (Exception e) {
			//
		}
	}

	/**
	 * Writes only the maps whose changed flag is set, replacing the whole file, and then clears
	 * that flag.
	 */
	public final void saveLists(Context context) {
		FileOutputStream fos;
		Logger.logAssert(this, " called");
		try {
			fileLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (favoriteChanged) {
			try {
				fos = context.openFileOutput(".favoriteaplist.dat", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(sentMap);
				oos.close();
				fos.close();
				Logger.logInfo(this, ".favoriteaplist.dat is saved to");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logErrorWithThrowable(this, ".favoriteaplist.dat exception", e);
				Logger.logError(this, "exception / mSendedList");
			}
			
			favoriteChanged = false;
		}
		
		if (notFavoriteChanged) {
			try {
				fos = context.openFileOutput(".notfavoriteaplist.dat", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(toSendMap);
				oos.close();
				fos.close();
				Logger.logInfo(this, ".notfavoriteaplist.dat is saved to");

			} catch (Exception e) {
				e.printStackTrace();
				Logger.logErrorWithThrowable(this, ".notfavoriteaplist.datexception", e);
				Logger.logError(this, "exception / mToSendList");
			}
			
			notFavoriteChanged = false;
		}
		try {
			fileLock.release();
		} catch (Exception e) {
			//
		}
	}

	@Override
	public final void onConfigsChanged(List profiles) {

	}

	@Override
	public final void onLevelChanged(int rssi) {

	}

	@Override
	public final void onScanEvent(int event) {

		// Only event 102 is handled, and every such event stamps lastScanTime.
		if (event == 102) {
			lastScanTime = System.currentTimeMillis();
			List<ScanResult> scanResults = wifiHelper.getScanResults();
			// Recording runs only for the first scan-result event after a location fix, and it
			// needs both scan results and a last location.
			if (this.locationUpdated) {
				this.locationUpdated = false;
				if (scanResults == null) {
					return;
				}
				
				if (locationTracker == null || locationTracker.getLastLocation() == null) {
					return;
				}
				Location location = locationTracker.getLastLocation();
				try {
					fileLock.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean added = false;
				// An AP is kept only if it has a BSSID, a score of at most allowDistance, no ad
				// hoc mode, and getSecurity equal to 5.
				for (ScanResult scanResult : scanResults) {
					if (scanResult.BSSID == null) {
						continue;
					}
					int distance = rankScore(scanResult, location);
					if (distance > allowDistance) {
						continue;
					}
					if (AccessPoint.isAdhoc(scanResult)) {
						continue;
					}
					int security = AccessPoint.getSecurity(scanResult);
					if(security != 5) {
						continue;
					}
					Integer sentDistance = (Integer)sentMap.get(scanResult.BSSID);
					// already sent: only take it again when it is clearly closer now
					if (sentDistance != null) {
						// For example, an AP sent with score 60 passes only with 49 or lower. At
						// 50, 50+10 = 60 is not below 60.
						if (distance+10 >= sentDistance.intValue()) {
							continue;
						}
					}
					ApEntry oldAp = (ApEntry)toSendMap.get(scanResult.BSSID);
					if (oldAp == null) {
						// New entries are added while size is at most TRASH_NODE, so the map can
						// reach 201, and improving existing entries has no limit.
						if (toSendMap.size() <= TRASH_NODE) {
							oldAp = new ApEntry(scanResult, location, distance, this.lastScanTime);
							toSendMap.put(scanResult.BSSID, oldAp);
							notFavoriteChanged = true;
							added = true;
						}
					} else {
						if (oldAp.distance > distance) {
							oldAp.setLocation(location);
							oldAp.update(scanResult, this.lastScanTime);
							oldAp.distance = distance;
							toSendMap.put(scanResult.BSSID, oldAp);
							notFavoriteChanged = true;
							added = true;
						}
					}
				}
				try {
					fileLock.release();
				} catch (Exception e) {
					//
				}
				// Improved entries count as added, so either one keeps the 15000 ms active period.
				if (added) {
					scanInterval = SCAN_ACTIVE_PERIOD;
				} else {
					scanInterval = SCAN_PASSIVE_PERIOD;
				}
			}

			try {
				// Only debuggable builds log both map sizes, under the lock.
				if (DeviceInfo.debuggable) {
					fileLock.acquire();
					Set keys = toSendMap.keySet();
					Iterator iter = keys.iterator();
					while (iter.hasNext()) {
						toSendMap.get(iter.next());
					}
					Logger.logAssert(this, "ToSendList count: " + toSendMap.size() + " / SendedList count: " + sentMap.size());
					fileLock.release();
				}
				sentMap.keySet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// Enabling queues HANDLE_LAZY_SCAN, which saves the lists 3000 ms later, and disabling
		// drops a pending save.
		if (enabled) {
			handler.sendEmptyMessageDelayed(ScanHandler.HANDLE_LAZY_SCAN, 3000);
		} else {
			handler.removeMessages(ScanHandler.HANDLE_LAZY_SCAN);
		}
	}

	@Override
	public final void onFilteringChanged() {
		
	}

}
