package com.pritario.smartwifi.geo;

import java.io.Serializable;

/**
 * One entry of ApConnectionManager's connection log (kept in .conn_log.dat): an access point
 * already reported to the server.
 */
final class BssidRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    final String bssid;

    BssidRecord(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public String toString() {
        return this.bssid;
    }
}
