package com.pritario.smartwifi.geo;

/**
 * Told the server's answer to a request that ApConnectionManager.startRequest sent on its own
 * thread; called on that thread, with null when no answer came.
 */
public interface ResultCallback {
    void onResult(ApiResponse response);
}
