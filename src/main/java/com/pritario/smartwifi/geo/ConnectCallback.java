package com.pritario.smartwifi.geo;

import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.log.Logger;

/**
 * The answer to the INFORM of a newly connected open access point: once the server took it, the
 * access point goes into the connection log, so it is not reported again.
 */
final class ConnectCallback implements ResultCallback {
    private final ApConnectionManager manager;
    private final AccessPoint accessPoint;

    ConnectCallback(ApConnectionManager manager, AccessPoint accessPoint) {
        this.manager = manager;
        this.accessPoint = accessPoint;
    }

    @Override
    public void onResult(ApiResponse response) {
        Logger.log(this, Logger.callerInfo(), "inform: " + response, true);
        if (response != null && response.statusCode == 200) {
            this.manager.addConnectionLog(this.accessPoint.scanResult.BSSID);
        }
    }
}
