package com.pritario.smartwifi.geo;

import android.os.Handler;
import android.os.Message;

/**
 * Message 100, sent when the screen pauses: writes the connection log once the reports still in
 * flight have had time to answer.
 */
final class ConnectHandler extends Handler {
    private final ApConnectionManager manager;

    ConnectHandler(ApConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            this.manager.saveConnectionLog();
        }
    }
}
