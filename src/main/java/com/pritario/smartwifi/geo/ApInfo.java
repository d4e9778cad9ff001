package com.pritario.smartwifi.geo;

import java.io.Serializable;

/**
 * An access point the user shared with the server (kept in shared_aplist.dat, and the entries of
 * the server's SHAREDLIST answer). Security codes as AccessPoint.getSecurity().
 */
public final class ApInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String ssid;
    public final String bssid;
    public final int security;

    public ApInfo(String ssid, String bssid, int security) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
    }

    @Override
    public String toString() {
        return this.ssid + "/" + this.bssid + "/" + this.security;
    }
}
