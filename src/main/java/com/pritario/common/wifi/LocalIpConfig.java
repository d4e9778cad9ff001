/*
 * Holds one network's IP settings as five strings in the inherited ipAddresses array: address,
 * gateway, netmask, DNS 1 and DNS 2. The strings start from string resources and change only
 * through setAddresses. load sets the assignment code to 0 and leaves the addresses alone, and
 * update is a no-op, so whatever the setters store is only ever read back through the getters.
 */
package com.pritario.common.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * IP configuration that is only held in memory and never written to the system.
 */
public final class LocalIpConfig extends SavedNetwork {
    LocalIpConfig(Context context, WifiConfiguration wifiConfiguration) {
        this.wifiConfig = wifiConfiguration;
        if (this.wifiConfig != null) {
            // SSID and security type are filled in only when a configuration is given. With null
            // they are not set here, but the address defaults below are still loaded.
            this.ssid = new String(this.wifiConfig.SSID);
            this.securityType = AccessPoint.getSecurity(this.wifiConfig);
        }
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
        // Only slots 0 to 4 are read. An index such as -1 or 5 yields null instead of indexing the
        // array.
        return (slot < 0 || slot >= 5) ? null : this.ipAddresses[slot];
    }

    @Override
    public final void setIpAssignment(int ipAssignment, WifiController controller) {
        // The controller argument is not used. The code is only stored, and getIpAssignment
        // returns it unchanged.
        this.ipAssignment = ipAssignment;
    }

    @Override
    public final void load(Context context) {
        // Loading resets the assignment to 0 whatever was set before, and it leaves the addresses
        // untouched.
        this.ipAssignment = 0;
    }

    @Override
    public final void update(Context context) {
    }

    @Override
    public final void setAddresses(String ipAddress, String gateway, String netmask, String dns1, String dns2) {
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
}
