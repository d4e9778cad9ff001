package com.pritario.common.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.AutoOnItem;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's Wi-Fi controller over WifiManager. It turns the platform's broadcasts into the Wi-Fi
 * events 1-16 and the scan events 101-106 of ProfileListener, runs the internet check after a
 * connection, and keeps the filter list and the auto-on list, both stored in private files.
 */
public class WifiController implements Lifecycle {
	private static final String FILTERING_FILE = ".filteringlist.dat";
	private static final String AUTO_ON_FILE = ".autoonlist.dat";
	/** A scan without results after this long gives scan event 103. */
	private static final long SCAN_TIMEOUT = 10000L;

	/** The context of the first controller, for initialize(). */
	private static Context appContext;

	/** The lock the filtering code holds while it reads or swaps the filter list. */
	public final ReentrantLock lockObject = new ReentrantLock();
	/** Id of the current internet check; results of older checks are dropped. */
	int httpTestId = 0;
	/** Message 1 refreshes the state, message 2 updates the connection status. */
	Handler messageHandler;

	private Context context;
	private WifiManager wifiManager;
	private ArrayList listeners = new ArrayList();
	private BroadcastReceiver receiver;
	private boolean registered = false;

	/** Last events told: Wi-Fi state 1-4, connection stage 5-11, internet 12-16 (0 none). */
	private int wifiState = 0;
	private int connectionEvent = 0;
	private int internetEvent = 0;
	private int status = 0;
	private int rssi = 0;
	private int lastRssi = 0;
	private WifiInfo wifiInfo;
	private boolean scanPending = false;
	private Runnable scanTimeout;
	private HttpTestHandler httpTestHandler;
	/** Smart Connect is not running; networks that connect() disabled may come back. */
	private boolean idle = true;
	private boolean othersDisabled = false;

	private List savedNetworks = null;
	private List filteringItems;
	private List autoOnItems;

	public WifiController(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (appContext == null)
			appContext = this.context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		this.messageHandler = new StateHandler(this);
		this.filteringItems = readList(this.context, FILTERING_FILE);
		this.autoOnItems = readList(this.context, AUTO_ON_FILE);
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				handleBroadcast(intent);
			}
		};
		this.scanTimeout = new Runnable() {
			@Override
			public void run() {
				if (scanPending) {
					scanPending = false;
					fireScanEvent(103);
				}
			}
		};
	}

	/**
	 * The SavedNetwork kind for this platform: the per-network IP fields of WifiConfiguration where
	 * they exist (Reflective), memory only on API 11-13 where static IP is refused (Local), else the
	 * system-wide static IP settings (Settings), which is what SDK 35 has.
	 */
	public static SavedNetwork createSavedNetwork(Context context, WifiConfiguration config) {
		SavedNetwork network;
		if (!WifiConfigFactory.isSdkVersionOutOfRange()) {
			network = new LocalIpConfig(context, config);
		} else if (config != null && hasField(config, "ipAssignment") && hasField(config, "linkProperties")) {
			network = new ReflectiveIpConfig(config);
		} else {
			network = new SettingsIpConfig(context, config);
		}
		network.load(context);
		return network;
	}

	private static boolean hasField(Object o, String name) {
		try {
			o.getClass().getField(name);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}

	/** Takes the lock; without wait only when it is free. */
	public static boolean acquireLock(Object lock, boolean wait) {
		ReentrantLock l = (ReentrantLock) lock;
		if (wait) {
			l.lock();
			return true;
		}
		return l.tryLock();
	}

	public static void releaseLock(Object lock) {
		ReentrantLock l = (ReentrantLock) lock;
		if (l.isHeldByCurrentThread())
			l.unlock();
	}

	public static String getStateName(int event) {
		switch (event) {
		case 1: return "WIFI_ENABLING";
		case 2: return "WIFI_ENABLED";
		case 3: return "WIFI_DISABLING";
		case 4: return "WIFI_DISABLED";
		case 5: return "AUTHENTICATING";
		case 6: return "AUTHENTICATED";
		case 7: return "OBTAINING_IP";
		case 8: return "CONNECTED";
		case 10: return "DISCONNECTED";
		case 11: return "AUTHENTICATION_FAILED";
		case 12: return "CHECKING_INTERNET";
		case 13: return "INTERNET_OK";
		case 14: return "NO_INTERNET";
		case 16: return "CAPTIVE_PORTAL";
		case 101: return "SCAN_STARTED";
		case 102: return "SCAN_RESULTS";
		case 103: return "SCAN_TIMEOUT";
		case 104: return "SCAN_READY";
		case 105: return "SCAN_OFF";
		case 106: return "SCAN_STOPPED";
		default: return "UNKNOWN(" + event + ")";
		}
	}

	/**
	 * Enables every saved network again, so networks that an earlier connect() disabled (and a run
	 * that ended with the process) don't stay disabled.
	 */
	public static void initialize() {
		if (appContext == null)
			return;
		WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		List configs = manager.getConfiguredNetworks();
		if (configs == null)
			return;
		for (Iterator i = configs.iterator(); i.hasNext();) {
			WifiConfiguration config = (WifiConfiguration) i.next();
			if (config.status == WifiConfiguration.Status.DISABLED)
				manager.enableNetwork(config.networkId, false);
		}
	}

	/** Listens to the platform again and tells the listeners the whole current state. */
	@Override
	public void onResume() {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
		refresh(true);
	}

	@Override
	public void onPause() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
		messageHandler.removeCallbacks(scanTimeout);
		scanPending = false;
	}

	@Override
	public void onDestroy() {
		onPause();
		cancelInternetCheck();
		messageHandler.removeCallbacksAndMessages(null);
		listeners.clear();
	}

	public void addListener(ProfileListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ProfileListener listener) {
		listeners.remove(listener);
	}

	private ProfileListener[] listenerArray() {
		return (ProfileListener[]) listeners.toArray(new ProfileListener[listeners.size()]);
	}

	/** Tells the listeners a Wi-Fi event; also where HttpTestHandler's results come in. */
	void fireWifiEvent(int event) {
		if (event >= 12 && event <= 16)
			internetEvent = event;
		Logger.debug(this, Logger.callerInfo(), "event " + getStateName(event));
		ProfileListener[] a = listenerArray();
		for (int i = 0; i < a.length; i++)
			a[i].onWifiEvent(event);
	}

	private void fireScanEvent(int event) {
		ProfileListener[] a = listenerArray();
		for (int i = 0; i < a.length; i++)
			a[i].onScanEvent(event);
	}

	private void fireConfigsChanged() {
		ProfileListener[] a = listenerArray();
		for (int i = 0; i < a.length; i++)
			a[i].onConfigsChanged(new ArrayList(savedNetworks));
	}

	private void fireFilteringChanged() {
		ProfileListener[] a = listenerArray();
		for (int i = 0; i < a.length; i++)
			a[i].onFilteringChanged();
	}

	final void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			setWifiState(toEvent(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)));
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
				status = 1;
				setConnectionEvent(11);
			} else if (state != null) {
				onSupplicantState(state);
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null)
				onNetworkState(info.getDetailedState());
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, rssi);
			messageHandler.removeMessages(2);
			messageHandler.sendEmptyMessage(2);
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			messageHandler.removeCallbacks(scanTimeout);
			scanPending = false;
			fireScanEvent(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true) ? 102 : 104);
		}
	}

	private static int toEvent(int platformState) {
		switch (platformState) {
		case WifiManager.WIFI_STATE_ENABLING: return 1;
		case WifiManager.WIFI_STATE_ENABLED: return 2;
		case WifiManager.WIFI_STATE_DISABLING: return 3;
		default: return 4;
		}
	}

	private void setWifiState(int event) {
		if (event == wifiState)
			return;
		wifiState = event;
		if (event == 3 || event == 4) {
			if (connectionEvent >= 5 && connectionEvent != 10)
				setConnectionEvent(10);
		}
		fireWifiEvent(event);
		switch (event) {
		case 2:
			fireScanEvent(104);
			break;
		case 3:
			if (scanPending) {
				scanPending = false;
				messageHandler.removeCallbacks(scanTimeout);
				fireScanEvent(106);
			}
			break;
		case 4:
			fireScanEvent(105);
			break;
		}
	}

	private void onSupplicantState(SupplicantState state) {
		// Stages 5 and 6 only while not yet at IP level; a roam or rekey on a live connection passes
		// through these states too.
		if (state == SupplicantState.COMPLETED) {
			if (connectionEvent < 7 || connectionEvent > 8)
				setConnectionEvent(6);
		} else if (state == SupplicantState.DISCONNECTED) {
			if (connectionEvent >= 5 && connectionEvent != 10)
				setConnectionEvent(10);
		} else if (state == SupplicantState.ASSOCIATING || state == SupplicantState.ASSOCIATED
				|| state == SupplicantState.AUTHENTICATING || state == SupplicantState.FOUR_WAY_HANDSHAKE
				|| state == SupplicantState.GROUP_HANDSHAKE) {
			if (connectionEvent < 5 || connectionEvent > 8)
				setConnectionEvent(5);
		}
	}

	private void onNetworkState(NetworkInfo.DetailedState state) {
		switch (state) {
		case CONNECTING:
		case AUTHENTICATING:
			if (connectionEvent < 5 || connectionEvent > 8)
				setConnectionEvent(5);
			break;
		case OBTAINING_IPADDR:
			if (connectionEvent != 8)
				setConnectionEvent(7);
			break;
		case CONNECTED:
			setConnectionEvent(8);
			break;
		case DISCONNECTED:
		case FAILED:
			if (connectionEvent >= 5 && connectionEvent != 10)
				setConnectionEvent(10);
			break;
		default:
			break;
		}
	}

	private void setConnectionEvent(int event) {
		if (event == connectionEvent && event != 11)
			return;
		connectionEvent = event;
		if (event == 5)
			status = 0;
		if (event == 10)
			cancelInternetCheck();
		fireWifiEvent(event);
		if (event == 8) {
			status = 0;
			if (idle)
				enableOthers();
			startInternetCheck();
		}
	}

	/** The internet check: event 12 now, then 13, 14 or 16 from HttpTestHandler. */
	private void startInternetCheck() {
		cancelInternetCheck();
		httpTestHandler = new HttpTestHandler(this, httpTestId);
		fireWifiEvent(12);
		// Three probes, each started if the one before gave no answer in its time, then event 14.
		httpTestHandler.sendEmptyMessage(0);
		httpTestHandler.sendEmptyMessageDelayed(1, 3000L);
		httpTestHandler.sendEmptyMessageDelayed(2, 5500L);
		httpTestHandler.sendEmptyMessageDelayed(99, 7500L);
	}

	private void cancelInternetCheck() {
		httpTestId++;
		internetEvent = 0;
		if (httpTestHandler != null)
			httpTestHandler.removeCallbacksAndMessages(null);
		httpTestHandler = null;
	}

	/** Runs the internet check again while connected. */
	public void checkInternet() {
		if (isConnected())
			startInternetCheck();
	}

	public boolean isInternetBlocked() {
		return internetEvent == 14 || internetEvent == 16;
	}

	/** Asks for refresh(false) on the main thread; requests that pile up run once. */
	public void refresh() {
		messageHandler.sendEmptyMessage(1);
	}

	/**
	 * Reads the platform's Wi-Fi state and tells the listeners when it differs from what they were
	 * told (a missed broadcast); with all, the whole current state: Wi-Fi state, connection stage
	 * and the last internet check.
	 */
	void refresh(boolean all) {
		if (all)
			wifiState = 0;
		setWifiState(getState());
		if (!all || wifiState != 2)
			return;
		WifiInfo info = wifiManager.getConnectionInfo();
		boolean connected = info != null && info.getSupplicantState() == SupplicantState.COMPLETED
				&& info.getNetworkId() != -1;
		if (connected && connectionEvent != 8) {
			setConnectionEvent(8);
		} else if (connected) {
			fireWifiEvent(8);
			if (internetEvent != 0)
				fireWifiEvent(internetEvent);
		} else if (connectionEvent == 8) {
			setConnectionEvent(10);
		} else if (connectionEvent >= 5 && connectionEvent <= 7) {
			fireWifiEvent(connectionEvent);
		}
	}

	/** Takes the current connection info (StateHandler message 2). */
	void loadConnectionInfo() {
		wifiInfo = wifiManager.getConnectionInfo();
	}

	void updateStatus() {
		if (wifiInfo != null && wifiInfo.getRssi() != 0 && rssi == 0)
			rssi = wifiInfo.getRssi();
	}

	/** Tells the listeners the RSSI when it changed. */
	void notifyLevel() {
		if (rssi == lastRssi)
			return;
		lastRssi = rssi;
		ProfileListener[] a = listenerArray();
		for (int i = 0; i < a.length; i++)
			a[i].onLevelChanged(rssi);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public boolean setWifiEnabled(boolean enabled) {
		boolean result = wifiManager.setWifiEnabled(enabled);
		refresh();
		return result;
	}

	public void toggle() {
		setWifiEnabled(!isWifiEnabled());
	}

	/** 1 turning on, 2 on, 3 turning off, 4 off. */
	public int getState() {
		return toEvent(wifiManager.getWifiState());
	}

	public boolean isAirplaneMode() {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public boolean isConnected() {
		return connectionEvent == 8;
	}

	public boolean isConnecting() {
		return connectionEvent >= 5 && connectionEvent <= 7;
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	public DhcpInfo getDhcpInfo() {
		return wifiManager.getDhcpInfo();
	}

	public List getScanResults() {
		List results = wifiManager.getScanResults();
		return results != null ? results : new ArrayList();
	}

	public boolean hasScanResults() {
		return !getScanResults().isEmpty();
	}

	/** Starts a scan (101); without force not while one is pending. */
	public boolean startScan(boolean force) {
		if (!isWifiEnabled())
			return false;
		if (scanPending && !force)
			return false;
		if (!wifiManager.startScan()) {
			fireScanEvent(104);
			return false;
		}
		scanPending = true;
		messageHandler.removeCallbacks(scanTimeout);
		messageHandler.postDelayed(scanTimeout, SCAN_TIMEOUT);
		fireScanEvent(101);
		return true;
	}

	/** The saved networks; reload reads them from the platform again. */
	public List getSavedNetworks(boolean reload) {
		if (reload || savedNetworks == null) {
			List configs = wifiManager.getConfiguredNetworks();
			ArrayList list = new ArrayList();
			if (configs != null) {
				for (Iterator i = configs.iterator(); i.hasNext();)
					list.add(createSavedNetwork(context, (WifiConfiguration) i.next()));
			}
			savedNetworks = list;
		}
		return new ArrayList(savedNetworks);
	}

	/** Reads the saved networks again and tells the listeners. */
	public void refreshNetworks() {
		getSavedNetworks(true);
		fireConfigsChanged();
	}

	public int addNetwork(SavedNetwork network) {
		savedNetworks = null;
		return wifiManager.addNetwork(network.wifiConfig);
	}

	/** Writes the network's IP settings and its configuration. */
	public int updateNetwork(SavedNetwork network) {
		network.update(context);
		if (network.wifiConfig == null)
			return -1;
		return wifiManager.updateNetwork(network.wifiConfig);
	}

	public boolean enableNetwork(int networkId, boolean disableOthers) {
		return wifiManager.enableNetwork(networkId, disableOthers);
	}

	public boolean disableNetwork(int networkId) {
		return wifiManager.disableNetwork(networkId);
	}

	public boolean removeNetwork(int networkId) {
		savedNetworks = null;
		return wifiManager.removeNetwork(networkId);
	}

	public boolean saveConfiguration() {
		boolean result = wifiManager.saveConfiguration();
		refreshNetworks();
		return result;
	}

	/**
	 * Joins the network: it is enabled with the others disabled, so the platform picks it; they
	 * come back once connected, or when a Smart Connect run is over.
	 */
	public void connect(SavedNetwork network, String bssid, boolean saved) {
		if (network == null || network.wifiConfig == null)
			return;
		Logger.log(this, Logger.callerInfo(), "connect " + network.wifiConfig.SSID + " / " + bssid + (saved ? " (saved)" : ""), false);
		status = 0;
		othersDisabled = true;
		wifiManager.enableNetwork(network.wifiConfig.networkId, true);
		wifiManager.reconnect();
	}

	private void enableOthers() {
		if (!othersDisabled)
			return;
		othersDisabled = false;
		List configs = wifiManager.getConfiguredNetworks();
		if (configs == null)
			return;
		for (Iterator i = configs.iterator(); i.hasNext();)
			wifiManager.enableNetwork(((WifiConfiguration) i.next()).networkId, false);
	}

	public boolean disconnect() {
		return wifiManager.disconnect();
	}

	public boolean reconnect() {
		return wifiManager.reconnect();
	}

	/** 1 when the last connection attempt failed on authentication. */
	public int getStatus() {
		return status;
	}

	/** False while Smart Connect runs; when it ends the networks connect() disabled come back. */
	public void setIdle(boolean idle) {
		this.idle = idle;
		if (idle)
			enableOthers();
	}

	public List getFilteringItems() {
		return filteringItems;
	}

	public void addFilter(FilteringItem item) {
		acquireLock(lockObject, true);
		if (!filteringItems.contains(item))
			filteringItems.add(item);
		releaseLock(lockObject);
		writeList(context, FILTERING_FILE, filteringItems);
		fireFilteringChanged();
	}

	public void removeFilter(FilteringItem item) {
		acquireLock(lockObject, true);
		filteringItems.remove(item);
		releaseLock(lockObject);
		writeList(context, FILTERING_FILE, filteringItems);
		fireFilteringChanged();
	}

	public boolean containsFilter(FilteringItem item) {
		return filteringItems.contains(item);
	}

	/** The live auto-on list; saveAutoOnItems stores it. */
	public List getAutoOnItems() {
		return autoOnItems;
	}

	public void setAutoOnItems(List items) {
		if (items != autoOnItems) {
			autoOnItems.clear();
			autoOnItems.addAll(items);
		}
	}

	/** Adds a new item to the auto-on list and stores the list. */
	public void saveItem(AutoOnItem item) {
		if (!autoOnItems.contains(item))
			autoOnItems.add(item);
		saveAutoOnItems(context);
	}

	public void saveAutoOnItems(Context context) {
		writeList(context, AUTO_ON_FILE, autoOnItems);
	}

	private static List readList(Context context, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
			return (List) in.readObject();
		} catch (Exception e) {
			return new ArrayList();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	private static void writeList(Context context, String name, List list) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(new ArrayList(list));
		} catch (Exception e) {
			Logger.error(WifiController.class, Logger.callerInfo(), "fail to save " + name + ": " + e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
