package com.pritario.smartwifi.stateview;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.pritario.common.wifi.WifiConfigFactory;

/**
 * The system-wide static IP setting that IpSettingDialog edits: five addresses (0 ip, 1 gateway,
 * 2 netmask, 3 dns1, 4 dns2, the order of the dialog's fields) and the static IP switch.
 */
public final class StaticIpConfig {

	// Index order matches the dialog's fieldIds and the wifi_static_* keys below.
	private static final String[] KEYS = { "wifi_static_ip",
										   "wifi_static_gateway",
										   "wifi_static_netmask",
										   "wifi_static_dns1",
										   "wifi_static_dns2"
										 };

	public String[] addresses = { "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0" };

	public boolean useStaticIp = false;

	/**
	 * Reads the system settings. A missing address setting keeps the slot's current value; a
	 * missing switch reads as off.
	 */
	public void load(Context context) {
		ContentResolver cr = context.getContentResolver();

		useStaticIp = Settings.System.getInt(cr, "wifi_use_static_ip", 0) != 0;

		for (int i = 0; i < KEYS.length; ++i) {
			String value = Settings.System.getString(cr, KEYS[i]);
			if (value != null) {
				addresses[i] = value;
			}
		}
	}

	/** True for a dotted-quad IPv4 address (WifiConfigFactory's check). */
	public static boolean isValidAddress(String address) {
		return WifiConfigFactory.isValidIpAddress(address);
	}
}
