package com.pritario.smartwifi.geo;

/**
 * Sends one prepared request to the report server off the caller's thread and hands the answer to
 * the callback, if there is one.
 */
final class ConnectThread extends Thread {
    private final ApConnectionManager manager;
    private final WifiReporter reporter;
    private final ResultCallback callback;

    ConnectThread(ApConnectionManager manager, WifiReporter reporter, ResultCallback callback) {
        this.manager = manager;
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        ApiResponse response = this.manager.sendRequest(this.reporter);
        if (this.callback != null) {
            this.callback.onResult(response);
        }
    }
}
