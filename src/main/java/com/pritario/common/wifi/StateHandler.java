/*
 * Runs two controller chores on the handler's looper. Message 1 clears any queued message 1 on the
 * controller's messageHandler and then calls refresh(false). Message 2 reloads connection info,
 * updates status and notifies the level, in that order.
 */
package com.pritario.common.wifi;

import android.os.Handler;
import android.os.Message;

final class StateHandler extends Handler {
    final WifiController owner;

    StateHandler(WifiController wifiController) {
        this.owner = wifiController;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.owner.messageHandler.removeMessages(1);
                this.owner.refresh(false);
                return;
            case 2:
                this.owner.loadConnectionInfo();
                this.owner.updateStatus();
                this.owner.notifyLevel();
                return;
            default:
                return;
        }
    }
}
