/*
 * Keeps IP settings in memory like the local kind, but can sync them with the system-wide static
 * IP values in Settings.System. Those values live under six keys: a use-static flag and five
 * address keys. load copies any stored values over the resource defaults. update loads a fresh
 * copy and writes all six keys back only when an address or the static flag differs.
 */
package com.pritario.common.wifi;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;

import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * IP configuration kept in the system-wide static IP settings.
 */
public final class SettingsIpConfig extends SavedNetwork {
    SettingsIpConfig(Context context, WifiConfiguration wifiConfiguration) {
        this.wifiConfig = wifiConfiguration;
        if (this.wifiConfig != null) {
            this.ssid = new String(this.wifiConfig.SSID);
            this.securityType = AccessPoint.getSecurity(this.wifiConfig);
        }
        // Every slot starts from a resource default, so after load a slot whose system key is
        // unset still holds a string rather than null.
        this.ipAddresses[0] = context.getString(R.string.default_ipaddress);
        this.ipAddresses[1] = context.getString(R.string.default_gateway);
        this.ipAddresses[2] = context.getString(R.string.default_netmask);
        this.ipAddresses[3] = context.getString(R.string.default_dns1);
        this.ipAddresses[4] = context.getString(R.string.default_dns2);
    }

    @Override
    public final String getIpAddress() {
        return this.ipAddresses[0];
    }

    @Override
    public final String getAddress(int slot) {
        // Only slots 0 to 4 are valid; any other index returns null.
        return (slot < 0 || slot >= 5) ? null : this.ipAddresses[slot];
    }

    @Override
    public final void setIpAssignment(int ipAssignment, WifiController controller) {
        // The code is only stored here. It reaches the system on the next update call, written as
        // 1 if it equals 1 and as 0 otherwise.
        this.ipAssignment = ipAssignment;
    }

    @Override
    public final void load(Context context) {
        boolean isStatic = true;
        ContentResolver contentResolver = context.getContentResolver();
        // A missing or zero wifi_use_static_ip means DHCP (0). Any other integer, for example 1 or
        // 2, means static (1).
        if (Settings.System.getInt(contentResolver, "wifi_use_static_ip", 0) == 0) {
            isStatic = false;
        }
        this.ipAssignment = isStatic ? 1 : 0;
        // Each key is applied only when present. An unset key keeps the slot's earlier value,
        // which right after construction is the resource default.
        String value = Settings.System.getString(contentResolver, "wifi_static_ip");
        if (value != null) {
            this.ipAddresses[0] = value;
        }
        value = Settings.System.getString(contentResolver, "wifi_static_gateway");
        if (value != null) {
            this.ipAddresses[1] = value;
        }
        value = Settings.System.getString(contentResolver, "wifi_static_netmask");
        if (value != null) {
            this.ipAddresses[2] = value;
        }
        value = Settings.System.getString(contentResolver, "wifi_static_dns1");
        if (value != null) {
            this.ipAddresses[3] = value;
        }
        value = Settings.System.getString(contentResolver, "wifi_static_dns2");
        if (value != null) {
            this.ipAddresses[4] = value;
        }
    }

    @Override
    public final void setAddresses(String ipAddress, String gateway, String netmask, String dns1, String dns2) {
        // Values are taken as given, null included. A null slot later makes update return without
        // writing anything.
        this.ipAddresses[0] = ipAddress;
        this.ipAddresses[1] = gateway;
        this.ipAddresses[2] = netmask;
        this.ipAddresses[3] = dns1;
        this.ipAddresses[4] = dns2;
    }

    @Override
    public final int getIpAssignment() {
        return this.ipAssignment;
    }

    @Override
    public final void update(Context context) {
        boolean allSame = true;
        // The comparison copy starts from the same resource defaults and is then loaded. A key the
        // system lacks therefore compares as its default rather than as null.
        SettingsIpConfig stored = new SettingsIpConfig(context, this.wifiConfig);
        stored.load(context);
        for (int i = 0; i < 5; i++) {
            // A null on either side aborts the whole update with nothing written. The loop stops
            // at the first slot that differs, because one difference is enough to trigger a write.
            if (!(stored.ipAddresses[i] == null || this.ipAddresses[i] == null)) {
                if (!stored.ipAddresses[i].equals(this.ipAddresses[i])) {
                    allSame = false;
                    break;
                }
            } else {
                return;
            }
        }
        Logger.debug(this, Logger.callerInfo(), stored.ipAssignment + " : " + this.ipAssignment);
        // A write happens when any address differs or when the static flag differs. For example,
        // identical addresses with ipAssignment 1 against a stored 0 still rewrites all six keys.
        if (!allSame || stored.ipAssignment != this.ipAssignment) {
            Logger.debug(this, Logger.callerInfo(), "set " + this.ipAddresses[0] + " to system");
            ContentResolver contentResolver = context.getContentResolver();
            Settings.System.putInt(contentResolver, "wifi_use_static_ip", this.ipAssignment == 1 ? 1 : 0);
            Settings.System.putString(contentResolver, "wifi_static_ip", this.ipAddresses[0]);
            Settings.System.putString(contentResolver, "wifi_static_gateway", this.ipAddresses[1]);
            Settings.System.putString(contentResolver, "wifi_static_netmask", this.ipAddresses[2]);
            Settings.System.putString(contentResolver, "wifi_static_dns1", this.ipAddresses[3]);
            Settings.System.putString(contentResolver, "wifi_static_dns2", this.ipAddresses[4]);
            return;
        }
        Logger.debug(this, Logger.callerInfo(), "all IPs are same to them of system / will NOT set");
    }
}
