package com.pritario.smartwifi.accesspoint;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.pritario.common.wifi.SavedNetwork;

/**
 * One scanned access point. Security codes (also the index into WifiIcons' lists): 0 WPA/WPA2,
 * 1 WPA2, 2 WPA, 3 WEP, 4 802.1X, 5 open. Channel 1-14 on 2.4 GHz, the 5 GHz channel number
 * otherwise.
 */
public abstract class AccessPoint {
	public ScanResult scanResult;
	public SavedNetwork savedNetwork;
	public int channel;
	/** The security code, 0-5. */
	public int security;
	/** Not in the last scan any more. */
	public boolean stale;
	/** Never tried by Smart Connect and drawn dimmed: no SSID to connect to (hidden network). */
	public boolean inactive;
	/** Failed tries of the running Smart Connect. */
	public int retries;
	/** The selected (connected) entry. */
	public boolean connected;
	/** The label is underlined for a saved network. */
	public boolean underlined;
	/** Smart Connect's rank. */
	public float score;

	public abstract AccessPoint newInstance();

	public void init(ScanResult scanResult) {
		update(scanResult);
	}

	public void update(ScanResult scanResult) {
		this.scanResult = scanResult;
		this.channel = getChannel(scanResult.frequency);
		this.security = getSecurity(scanResult);
		this.inactive = scanResult.SSID == null || scanResult.SSID.length() == 0;
		this.stale = false;
	}

	public void markStale() {
		this.stale = true;
	}

	/** The same access point: same BSSID. */
	public final boolean matches(ScanResult other) {
		return other != null && this.scanResult != null && this.scanResult.BSSID != null
				&& this.scanResult.BSSID.equals(other.BSSID);
	}

	/** The saved network is for this access point's SSID and security. */
	public final boolean matchesConfig(SavedNetwork network) {
		return network != null && network.wifiConfig != null && matches(this.scanResult, network.wifiConfig);
	}

	public void setSavedNetwork(SavedNetwork network) {
		this.savedNetwork = network;
		this.underlined = network != null;
	}

	public void setSelected(boolean selected) {
		this.connected = selected;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	public final int getSecurity() {
		return this.security;
	}

	/** Security code of a scan result, from its capabilities. */
	public static int getSecurity(ScanResult scanResult) {
		String caps = scanResult.capabilities;
		if (caps == null)
			return 5;
		if (caps.contains("EAP"))
			return 4;
		boolean wpa2 = caps.contains("WPA2") || caps.contains("RSN");
		boolean wpa = caps.contains("WPA-");
		if (wpa2 && wpa)
			return 0;
		if (wpa2)
			return 1;
		if (wpa)
			return 2;
		if (caps.contains("WEP"))
			return 3;
		return 5;
	}

	/**
	 * Security code of a saved configuration: any WPA key is 0. WifiConfigFactory's WPA configs carry
	 * only the pre-shared key, its WEP configs a key in any of the four slots.
	 */
	public static int getSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
			return 0;
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
			return 4;
		if (config.preSharedKey != null)
			return 0;
		if (config.wepKeys != null) {
			for (int i = 0; i < config.wepKeys.length; i++) {
				if (config.wepKeys[i] != null)
					return 3;
			}
		}
		return 5;
	}

	/** A scan result and a saved configuration of the same network (quoted SSID, security). */
	public static boolean matches(ScanResult scanResult, WifiConfiguration config) {
		if (scanResult == null || config == null || config.SSID == null || scanResult.SSID == null)
			return false;
		if (!config.SSID.equals(convertToQuotedString(scanResult.SSID)))
			return false;
		int scanSecurity = getSecurity(scanResult);
		int configSecurity = getSecurity(config);
		return scanSecurity == configSecurity || (configSecurity == 0 && scanSecurity <= 2);
	}

	/** Ad-hoc networks. */
	public static boolean isAdhoc(ScanResult scanResult) {
		return scanResult.capabilities != null && scanResult.capabilities.contains("[IBSS]");
	}

	public static int getChannel(int frequency) {
		if (frequency == 2484)
			return 14;
		if (frequency >= 2412 && frequency < 2484)
			return (frequency - 2407) / 5;
		if (frequency >= 5000 && frequency < 5900)
			return (frequency - 5000) / 5;
		return 0;
	}

	public static String convertToQuotedString(String string) {
		return "\"" + string + "\"";
	}

	public static String unquoteSsid(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	public static String formatSecurity(int security) {
		switch (security) {
		case 0:
			return "WPA/WPA2 PSK";
		case 1:
			return "WPA2 PSK";
		case 2:
			return "WPA PSK";
		case 3:
			return "WEP";
		case 4:
			return "802.1X EAP";
		default:
			return "Open";
		}
	}
}
