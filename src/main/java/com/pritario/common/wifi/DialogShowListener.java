package com.pritario.common.wifi;

import android.content.DialogInterface;

/**
 * Starts the server inquiry once the inquiry dialog shows, on its own thread since the requests
 * block.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
    final SmartConnectController controller;

    DialogShowListener(SmartConnectController smartConnectController) {
        this.controller = smartConnectController;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        new Thread(this.controller.serverInquiry).start();
    }
}
