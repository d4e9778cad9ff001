/*
 * Drives one automatic connection run. start() scans, onScanEvent ranks the scanned access points
 * by signal and channel crowding, and startSmartConnect tries them one at a time; ConnectHandler
 * timeouts and retrySmartConnect move on after each failure. When no saved or open access point is
 * left, it waits for mobile data, and queryDonkeyServer asks the server for keys, reporting the
 * success or failure of a server-supplied network back to it. The int state ties these together: 1
 * during a run, 10 during connectManually, and 2, 3 or 4 when a run ends. Listeners are attached
 * in onResume and detached in onPause.
 */
package com.pritario.common.wifi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.accesspoint.ApSelectionListener;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.geo.ApiResponse;
import com.pritario.smartwifi.geo.WifiReporter;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SmartConnectController implements ProfileListener, ApSelectionListener, Lifecycle {
	Activity activity;
	WifiController wifiController;
	WifiApManager apManager;

	private AppPreferences deviceSettings;
	ProgressDialog progressDialog;
	ApConnectionManager donkeyClient;
	TelephonyManager telephonyManager;
	/**
	 * Registered for data-connection changes only by startSmartConnect; DataStateListener and
	 * onPause unregister it.
	 */
	public PhoneStateListener phoneListener = new DataStateListener(this);

	/**
	 * Checked after each server request in queryDonkeyServer, which clears it when it stops there;
	 * start clears it too.
	 */
	boolean cancelRequested = false;

	/**
	 * Keeps showInquiryDialog from building a second dialog until message 11 clears it.
	 */
	boolean dialogShown = false;
	Runnable serverInquiry = new ServerInquiry(this);
	AccessPoint connectingAp = null;
	String donkeyKey = "";
	/**
	 * True when this attempt's configuration was created here, for an open network or a server
	 * key, telling the timeout, disconnect and cancel paths to remove it again.
	 */
	boolean networkAdded = false;
	/**
	 * BSSIDs the server answered with a non-200 status; both server paths skip them, and start
	 * does not clear this list.
	 */
	ArrayList failedBssids = new ArrayList();

	/**
	 * dBm floor for server queries, connectManually and the check for remaining candidates; direct
	 * connects in startSmartConnect use connectMinLevel.
	 */
	static int minSignalLevel = -85;

	private boolean started = false;

	/**
	 * Stops server requests in queryDonkeyServer once its counter reaches this value.
	 */
	static int maxAttempts = 20;

	/**
	 * 1 during an automatic run, 10 after connectManually, 2, 3 or 4 once a run ends, 0 after
	 * onResume or a finished manual attempt.
	 */
	int state = 0;

	private ConnectionObserver stateListener = null;

	/**
	 * BSSID whose server key is in donkeyKey, or a single space when none. Result reports require
	 * it to equal connectingAp's BSSID and then reset it, so each key is reported once.
	 */
	String currentBssid = " ";
	/**
	 * Ranked candidates from onScanEvent, null until the first ranking; startSmartConnect,
	 * queryDonkeyServer and retrySmartConnect iterate it.
	 */
	List apList = null;

	Handler handler;

	/**
	 * Paired index by index with channelWeights: an access point weighs on its own channel at
	 * 0.08, on the adjacent ones at 0.09 and on those two away at 0.07.
	 */
	private int[] channelOffsets = { -2, -1, 0, 1, 2 };
	private float[] channelWeights = { 0.07F, 0.09F, 0.08F, 0.09F, 0.07F };
	private int channelOffsetCount = 5;

	private static int connectMinLevel = -85;
	/**
	 * Set once startSmartConnect finds no saved or open candidate, so later calls in the run go
	 * straight to the server fallback; start clears it.
	 */
	private boolean exhausted = false;

	public SmartConnectController(Activity activity, WifiController wifiController, WifiApManager apManager, AppPreferences deviceSettings, ApConnectionManager donkeyClient) {
		handler = new ConnectHandler(this);
		this.activity = activity;
		this.wifiController = wifiController;
		this.apManager = apManager;
		this.deviceSettings = deviceSettings;
		progressDialog = null;
		this.donkeyClient = donkeyClient;
		telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Builds the dialog only once per dialogShown cycle. When the activity is finishing, the
	 * dialog is built but not shown, and dialogShown stays true.
	 */
	void showInquiryDialog() {
		if (!dialogShown) {
			dialogShown = true;
			Logger.log(this, Logger.callerInfo(), "*************************************", false);
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.inquiry_wifi_donkey_server));
			progressDialog.setCancelable(true);
			progressDialog.setOnShowListener(new DialogShowListener(this));
			progressDialog.setOnCancelListener(new DialogCancelListener(this));
			progressDialog.setButton(activity.getString(R.string.cancel), new CancelButtonListener(this));
			if (!activity.isFinishing())
				progressDialog.show();
		}
	}

	/**
	 * Walks apList in rank order, sending each eligible access point to the server and waiting for
	 * the reply. The first reply with status 200 and a password becomes a WPA or WEP
	 * configuration, a connect attempt and a 6 s timeout. Every other way out of the loop posts
	 * message 12.
	 */
	void queryDonkeyServer() {
		int queried = 0;
		for (Iterator iterator = apList.iterator(); iterator.hasNext();) {
			AccessPoint accessPoint = (AccessPoint) iterator.next();
			if (activity.isFinishing())
				return;
			if (accessPoint.retries > 0 || accessPoint.connected || accessPoint.scanResult.level < minSignalLevel)
				continue;
			if (queried < maxAttempts && !accessPoint.inactive && accessPoint.scanResult.BSSID != null && !isFailedBssid(accessPoint.scanResult.BSSID)) {
				WifiReporter wifiReporter = donkeyClient.createReporter();
				wifiReporter.buildRequest(accessPoint);
				Logger.log(this, Logger.callerInfo(), "[WIFIEVENT]1", false);
				ApiResponse response = donkeyClient.sendRequest(wifiReporter);
				Logger.log(this, Logger.callerInfo(), "[WiFi Donkey] Response: " + response, false);
				// A null response blacklists nothing; it ends the pass below instead.
				if (response != null && response.statusCode != 200)
					failedBssids.add(accessPoint.scanResult.BSSID);
				if (response != null && response.statusCode == 200 && response.password != null) {
					donkeyKey = response.token;
					currentBssid = accessPoint.scanResult.BSSID;
					networkAdded = true;
					SavedNetwork savedNetwork = null;
					// Security 0 to 2 gets a WPA config and 3 a WEP config with the server's key
					// index; any other type leaves savedNetwork null and the pass ends at the
					// break below.
					switch (accessPoint.getSecurity()) {
					case 0:
					case 1:
					case 2:
						savedNetwork = WifiController.createSavedNetwork(activity, WifiConfigFactory.createWpaConfig(accessPoint.scanResult.SSID, response.password));
						break;

					case 3:
						savedNetwork = WifiController.createSavedNetwork(activity, WifiConfigFactory.createWepConfig(accessPoint.scanResult.SSID, response.keyIndex, response.password));
						break;
					}
					if (savedNetwork != null) {
						savedNetwork.wifiConfig.networkId = wifiController.addNetwork(savedNetwork);
						accessPoint.setSavedNetwork(savedNetwork);
						wifiController.enableNetwork(savedNetwork.wifiConfig.networkId, false);
						wifiController.saveConfiguration();
						connectingAp = accessPoint;
						apManager.connectTo(accessPoint, true);
						Logger.log(this, Logger.callerInfo(), "[WIFIEVENT] try to connect: " + accessPoint.scanResult.SSID, false);
						// Removing before sending keeps a single pending timeout.
						handler.removeMessages(3);
						handler.sendEmptyMessageDelayed(3, 6000L);
						return;
					}
					break;
				}
				// stop when cancelled or without a response
				if (cancelRequested || response == null) {
					cancelRequested = false;
					break;
				}
			}
			// Counts every entry that passed the first filter, whether or not a request went out.
			queried++;
		}
		handler.sendEmptyMessage(12);
	}

	void finishInquiry() {
		Logger.log(this, Logger.callerInfo(), "*************************************", false);
		handler.sendEmptyMessage(11);
	}

	/**
	 * Marks the failed access point and every apList entry with its SSID and security as tried, so
	 * startSmartConnect skips all BSSIDs of that network. The next attempt is message 1, 300 ms
	 * later, replacing any pending one. Without connectingAp nothing is scheduled.
	 */
	void retrySmartConnect() {
		Logger.log(this, Logger.callerInfo(), "retrySmartconnect()", false);
		if (connectingAp != null) {
			connectingAp.retries++;
			for (Iterator iterator = apList.iterator(); iterator.hasNext();) {
				AccessPoint accessPoint = (AccessPoint) iterator.next();
				if (connectingAp.scanResult.SSID.equals(accessPoint.scanResult.SSID) && connectingAp.getSecurity() == accessPoint.getSecurity()) {
					accessPoint.retries++;
				}
			}

			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 300L);
		}
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onSelectionChanged(AccessPoint ap) {
		// During a run, choosing the access point being tried, or another BSSID of the same SSID
		// and security, leaves the attempt going; any other choice cancels it.
		if (state == 1 && ap != null) {
			if ((connectingAp != ap)
					&& ((ap == null || connectingAp == null || !connectingAp.scanResult.SSID.equals(ap.scanResult.SSID) || connectingAp.getSecurity() != ap.getSecurity())))
				cancelConnect();
		}
	}

	@Override
	public final void onConfigsChanged(List savedNetworks) {
	}

	/**
	 * Returns false during a run. If already connected, it goes to state 3 before storing
	 * observer, so that observer is not called. Otherwise it resets per-run fields, enters state 1
	 * and scans, and onScanEvent continues the run.
	 */
	public final boolean start(ConnectionObserver observer) {
		if (state == 1) {
			return false;
		}
		if (wifiController.isConnected()) {
			setState(3);
			return true;
		}
		currentBssid = " ";
		exhausted = false;
		Logger.debug(this, Logger.callerInfo(), "=== START ===================================", false);

		stateListener = observer;
		cancelRequested = false;
		setState(1);
		started = true;
		beginSearch();
		return true;
	}

	/**
	 * Removes only a configuration this controller added, then ends with state 2, which notifies
	 * and drops the observer.
	 */
	public final void cancelConnect() {
		Logger.debug(this, Logger.callerInfo(), "", false);
		if (networkAdded && connectingAp != null && connectingAp.savedNetwork != null) {
			wifiController.removeNetwork(connectingAp.savedNetwork.wifiConfig.networkId);
			wifiController.saveConfiguration();
		}
		setState(2);
	}

	/**
	 * One server step for a single chosen access point, with the same checks as queryDonkeyServer.
	 * On success, state is set to 10 directly, skipping setState, so no observer hears it and no
	 * timeout is armed; onWifiEvent settles the attempt.
	 */
	public final boolean connectManually(AccessPoint accessPoint) {
		boolean skip = activity.isFinishing() || accessPoint.retries > 0 || accessPoint.connected || accessPoint.scanResult.level < minSignalLevel || accessPoint.inactive
				|| accessPoint.scanResult.BSSID == null || isFailedBssid(accessPoint.scanResult.BSSID);
		if (skip)
			return false;
		WifiReporter wifiReporter = donkeyClient.createReporter();
		wifiReporter.buildRequest(accessPoint);

		Logger.log(this, Logger.callerInfo(), "[WIFIEVENT]1", false);
		ApiResponse response = donkeyClient.sendRequest(wifiReporter);
		Logger.log(this, Logger.callerInfo(), "[WiFi Donkey] Response: " + response, false);
		if (response != null && response.statusCode != 200)
			failedBssids.add(accessPoint.scanResult.BSSID);
		boolean keyReceived = response != null && response.statusCode == 200 && response.password != null;
		if (keyReceived) {
			donkeyKey = response.token;
			currentBssid = accessPoint.scanResult.BSSID;
			networkAdded = true;
			SavedNetwork savedNetwork = null;
			switch (accessPoint.getSecurity()) {
			case 0:
			case 1:
			case 2:
				savedNetwork = WifiController.createSavedNetwork(activity, WifiConfigFactory.createWpaConfig(accessPoint.scanResult.SSID, response.password));
				break;

			case 3:
				savedNetwork = WifiController.createSavedNetwork(activity, WifiConfigFactory.createWepConfig(accessPoint.scanResult.SSID, response.keyIndex, response.password));
				break;
			}
			if (savedNetwork != null) {
				savedNetwork.wifiConfig.networkId = wifiController.addNetwork(savedNetwork);
				accessPoint.setSavedNetwork(savedNetwork);
				wifiController.enableNetwork(savedNetwork.wifiConfig.networkId, false);
				wifiController.saveConfiguration();
				connectingAp = accessPoint;
				apManager.connectTo(accessPoint, true);
				state = 10;
				Logger.log(this, Logger.callerInfo(), "[WIFIEVENT] try to connect manually: " + accessPoint.scanResult.SSID, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search calling bssid.equals, so bssid must not be null; every caller checks that
	 * first.
	 */
	public final boolean isFailedBssid(String bssid) {
		for (Iterator iterator = failedBssids.iterator(); iterator.hasNext();) {
			String failed = (String) iterator.next();
			if (bssid.equals(failed))
				return true;
		}

		return false;
	}

	/**
	 * Acts only in state 1. Code 103 asks for another scan and code 102 does not, but both go on
	 * to rank the current entries, once per start because started is cleared below; any other code
	 * returns.
	 */
	@Override
	public final void onScanEvent(int code) {
		if (state != 1)
			return;
		switch (code) {
		case 103:
			if (state == 1 && started)
				beginSearch();
			break;

		case 102:
			break;

		default:
			return;
		}

		if (!started)
			return;
		// Retries start from zero for every entry at ranking time.
		for (Iterator iterator = apManager.getEntries().iterator(); iterator.hasNext();)
			((AccessPoint) iterator.next()).retries = 0;
		started = false;
		boolean channelInterference = deviceSettings.getChannelInterference();
		Logger.log(this, Logger.callerInfo(), "[WIFIEVENT]", false);

		List list = apManager.getEntries();
		wifiController.refreshNetworks();
		// One slot per channel 1 to 14, indexed by channel minus one; an access point outside that
		// range (5 GHz) gets no channel penalty.
		float channelPenalty[] = new float[14];
		for (int k = 0; k < 14; k++) {
			channelPenalty[k] = 0.0F;
		}

		// penalise each channel by the strength of access points on and next to it
		if (channelInterference) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				AccessPoint accessPoint = (AccessPoint) iterator.next();
				int n = 0;
				while (n < channelOffsetCount) {
					int slot = (accessPoint.channel + channelOffsets[n]) - 1;
					// Example: an access point at -50 on channel 3 subtracts 50 × 0.07 = 3.5 from
					// channels 1 and 5, 4.5 from 2 and 4, and 4.0 from 3. Slots outside 1 to 14
					// are skipped, and levels at or below -100 add nothing.
					if (slot >= 0 && slot < 14)
						channelPenalty[slot] -= (accessPoint.scanResult.level + 100) <= 0 ? 0 : (accessPoint.scanResult.level + 100) * channelWeights[n];
					n++;
				}
			}

		}
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			AccessPoint accessPoint = (AccessPoint) iterator.next();
			// The own share taken back below uses the middle weight, index 2, which is what this
			// access point added to its own channel.
			accessPoint.score = accessPoint.scanResult.level + (accessPoint.channel >= 1 && accessPoint.channel <= 14 ? channelPenalty[accessPoint.channel - 1] : 0);
			if (channelInterference) {
				// take back the access point's own share of its channel penalty
				float ownShare = (accessPoint.scanResult.level + 100) <= 0 ? 0 : (accessPoint.scanResult.level + 100) * channelWeights[channelOffsets.length / 2];
				// A lone access point at -60 on channel 6 scores -60 - 3.2 + 3.2 = -60. With the
				// setting off the score is just the level.
				accessPoint.score += ownShare;
			}
		}

		ArrayList ranked = new ArrayList();
		int count = list.size();
		// Selection sort: each pass takes the highest remaining score, the last one when scores
		// tie because of >=, and removes it from list. Scores -40, -60, -40 come out as the third,
		// first, second.
		for (int n = 0; n < count; n++) {
			AccessPoint best = null;
			float bestScore = -10000F;
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				AccessPoint candidate = (AccessPoint) iterator.next();
				if (candidate.score >= bestScore) {
					bestScore = candidate.score;
					best = candidate;
				}
			}
			if (best != null) {
				ranked.add(best);
				list.remove(best);
			}
		}

		// Moves entries with a saved network to the front, keeping score order in both groups:
		// inserting at savedCount <= index shifts only already-visited entries.
		int savedCount = 0;
		for (int index = 0; index < count; index++) {
			AccessPoint accessPoint = (AccessPoint) ranked.get(index);
			if (accessPoint.savedNetwork == null)
				continue;
			ranked.remove(index);
			ranked.add(savedCount, accessPoint);
			savedCount++;
		}

		apList = ranked;

		// Ranking happens once per start; later retries reuse this apList.
		startSmartConnect();
	}

	@Override
	public final void onFilteringChanged() {
	}

	@Override
	public final void onLevelChanged(int rssi) {
	}

	@Override
	public final void onPause() {
		// Stops data listening and detaches from both event sources; onResume attaches again.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		apManager.removeListener(this);
		wifiController.removeListener(this);
	}

	/**
	 * Reacts only in state 1 or 10. In state 1, every event first cancels pending messages 3 and
	 * 4, so a timeout or delayed disconnect survives only if its case re-arms it.
	 */
	@Override
	public final void onWifiEvent(int event) {
		if (state == 1) {
			handler.removeMessages(3);
			handler.removeMessages(4);
		} else if (state != 10)
			return;
		switch (event) {
		case 5:
		case 6:
		case 7:
		case 8:
			if (state == 1) {
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 6000L);
			}
			break;

		case 10:
			Logger.debug(this, Logger.callerInfo(), "[WIFIEVENT] delaying DISCONNECTION", false);
			handler.removeMessages(4);
			if (state == 1) {
				// In state 1, a disconnect counts 800 ms later as message 4, unless another event
				// arrives first and removes it.
				handler.sendEmptyMessageDelayed(4, 800L);
			} else if (state == 10) {
				// A manual attempt ends here without retries: state returns to 0, and the failure
				// is reported if the key's BSSID still matches.
				state = 0;
				if (connectingAp != null) {
					if (currentBssid.equals(connectingAp.scanResult.BSSID) && donkeyClient.getUseWifiDonkey()) {
						currentBssid = " ";
						WifiReporter wifiReporter = donkeyClient.createReporter();
						int failReason = wifiController.getStatus() == 1 ? 1 : 99;
						wifiReporter.buildResult(connectingAp, donkeyKey, false, failReason);
						donkeyClient.startRequest(wifiReporter, null);
					}
				}
				currentBssid = " ";
			}
			break;

		case 13:
			// A server-supplied network that connected is reported as a success once.
			if (connectingAp != null && currentBssid.equals(connectingAp.scanResult.BSSID) && donkeyClient.getUseWifiDonkey()) {
				Logger.verbose(this, Logger.callerInfo(), "smartconnect");
				currentBssid = " ";
				WifiReporter wifiReporter = donkeyClient.createReporter();
				wifiReporter.buildResult(connectingAp, donkeyKey, true, 0);
				donkeyClient.startRequest(wifiReporter, null);
			}

			if (state == 10) {
				state = 0;
				currentBssid = " ";
				return;
			} else {
				setState(3);
				break;
			}

		default:
			break;

		case 14:
			if (state == 1)
				wifiController.disconnect();
			break;

		case 16:
			// Redirection 1 and 2 disconnect during a run. Setting 2 also removes every saved
			// network with the selected SSID and adds a filter for it. Only setting 0 treats the
			// event as a finished connection.
			int redirection = deviceSettings.getRedirectionSetting();
			if (state == 1 && (redirection == 1 || redirection == 2))
				wifiController.disconnect();
			AccessPoint accessPoint = apManager.getSelectedEntry();
			if (accessPoint != null && accessPoint.savedNetwork != null && accessPoint.savedNetwork.wifiConfig != null && accessPoint.savedNetwork.wifiConfig.SSID != null) {
				String ssid = accessPoint.savedNetwork.wifiConfig.SSID;
				if (redirection == 2) {
					for (Iterator iterator = wifiController.getSavedNetworks(false).iterator(); iterator.hasNext();) {
						SavedNetwork network = (SavedNetwork) iterator.next();
						if (network.wifiConfig.SSID.equals(ssid))
							wifiController.removeNetwork(network.wifiConfig.networkId);
					}

					wifiController.saveConfiguration();
					wifiController.addFilter(new FilteringItem(AccessPoint.unquoteSsid(ssid)));
					AgentConfig.trackEvent("internetbtn", "filtering", "click");
				}
			}
			if (redirection == 0) {
				if (state == 10) {
					state = 0;
					currentBssid = " ";
				} else {
					setState(3);
				}
			}
			break;
		}
	}

	/**
	 * Phase one, skipped once exhausted, connects to the first usable apList entry and arms the 6
	 * s timeout. That entry either has a saved network or, with security 5, gets a new
	 * configuration from createOpenConfig. When none is left, phase two starts the server fallback
	 * by listening for mobile data, or ends the run with state 4 and a toast.
	 */
	final void startSmartConnect() {
		Logger.log(this, Logger.callerInfo(), "[WIFIEVENT]", false);
		handler.removeMessages(4);
		if (!exhausted) {
			Logger.log(this, Logger.callerInfo(), "[WIFIEVENT]", false);
			boolean finishing = false;
			for (Iterator iterator = apList.iterator(); iterator.hasNext();) {
				AccessPoint accessPoint = (AccessPoint) iterator.next();
				if (activity.isFinishing()) {
					finishing = true;
					break;
				}
				if (accessPoint.retries > 0 || accessPoint.connected || accessPoint.inactive || accessPoint.scanResult.level < connectMinLevel || accessPoint.scanResult.BSSID == null)
					continue;
				// Cleared per candidate so only a configuration created just below marks the
				// attempt for removal.
				networkAdded = false;
				if (accessPoint.savedNetwork == null) {
					if (accessPoint.getSecurity() != 5)
						continue;
					SavedNetwork savedNetwork = WifiController.createSavedNetwork(activity, WifiConfigFactory.createOpenConfig(accessPoint.scanResult.SSID));
					savedNetwork.wifiConfig.networkId = wifiController.addNetwork(savedNetwork);
					accessPoint.setSavedNetwork(savedNetwork);
					wifiController.enableNetwork(savedNetwork.wifiConfig.networkId, false);
					wifiController.saveConfiguration();
					networkAdded = true;
				}
				connectingAp = accessPoint;
				apManager.connectTo(accessPoint, true);
				Logger.log(this, Logger.callerInfo(), "[WIFIEVENT] try to connect: " + accessPoint.scanResult.SSID, false);
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 6000L);
				return;
			}

			if (!finishing) {
				Logger.log(this, Logger.callerInfo(), "[WIFIEVENT] no available to connect", false);
				// Not set when the loop stopped because the activity is finishing.
				exhausted = true;
			}
		}
		// Any untried entry at or above minSignalLevel keeps the fallback open, even a connected
		// or inactive one.
		boolean candidateLeft = false;
		for (Iterator iterator = apList.iterator(); iterator.hasNext();) {
			AccessPoint accessPoint = (AccessPoint) iterator.next();
			if (accessPoint.retries > 0 || accessPoint.scanResult.level < minSignalLevel)
				continue;
			candidateLeft = true;
			break;
		}

		if (candidateLeft) {
			if (donkeyClient.hasSharedAps()) {
				Logger.log(this, Logger.callerInfo(), "[WIFIEVENT]", false);
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			} else {
				if (donkeyClient.getUseWifiDonkey())
					Toast.makeText(activity, activity.getString(R.string.share_ap_at_least_one), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(activity, activity.getString(R.string.no_available_connect_ap), Toast.LENGTH_SHORT).show();
				setState(4);
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.no_available_connect_ap), Toast.LENGTH_SHORT).show();
			setState(4);
		}
	}

	/**
	 * Repeats are ignored. Ending states 2, 3 and 4 clear every entry's retries and set the
	 * controller idle; state 1 clears idle. The listener present on entry is told the new state
	 * and then replaced by observer, which is null for ending states, so a run's observer hears
	 * its end once.
	 */
	final void setState(int newState) {
		if (state == newState)
			return;
		Logger.log(this, Logger.callerInfo(), state + " : " + newState, false);
		state = newState;
		ConnectionObserver observer = stateListener;
		switch (newState) {
		default:
			break;

		case 2:
		case 3:
		case 4:
			for (Iterator iterator = apManager.getEntries().iterator(); iterator.hasNext();)
				((AccessPoint) iterator.next()).retries = 0;
			wifiController.setIdle(true);
			observer = null;
			Logger.debug(this, Logger.callerInfo(), "=== END ===================================", false);
			break;

		case 1:
			wifiController.setIdle(false);
			break;
		}
		if (stateListener != null)
			stateListener.onStateChanged(state);
		stateListener = observer;
	}

	private void beginSearch() {
		Logger.debug(this, Logger.callerInfo(), "", false);
		wifiController.startScan(true);
	}

	public final int getState() {
		return state;
	}

	@Override
	public final void onResume() {
		// Sets state 0 directly, skipping setState so no observer is called, and registers with
		// both event sources again.
		state = 0;
		wifiController.addListener(this);
		apManager.addListener(this);
	}
}
