/*
 * Abstract serializable record of a saved Wi-Fi network; subclasses supply loading, updating and
 * the IP settings. The platform WifiConfiguration and the autoJoin flag are transient, so only the
 * plain fields are serialized.
 */
package com.pritario.common.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.pritario.smartwifi.accesspoint.AccessPoint;

import java.io.Serializable;

public abstract class SavedNetwork implements Serializable {
	public abstract int getIpAssignment();

	public abstract void load(Context context);

	public abstract void update(Context context);

	public abstract String getAddress(int slot);

	public abstract String getIpAddress();

	public abstract void setIpAssignment(int ipAssignment, WifiController wifiController);

	public abstract void setAddresses(String ipAddress, String gateway, String netmask, String dns1, String dns2);

	public transient WifiConfiguration wifiConfig = null;

	public transient boolean autoJoin = false;

	protected String[] ipAddresses = new String[] { "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0" };

	protected String ssid = null;

	protected int securityType = 0;

	protected int channel = 0;
	/** IP mode: 0 DHCP, 1 static. */
	protected int ipAssignment = 0;
	public int priority = 0;

	/**
	 * Compares ssid with config.SSID as exact strings, so ssid must be in the form
	 * WifiConfiguration stores; a null ssid never matches.
	 */
	public final boolean matches(WifiConfiguration config) {
		return ssid != null && ssid.equals(config.SSID) && securityType == AccessPoint.getSecurity(config);
	}
}
