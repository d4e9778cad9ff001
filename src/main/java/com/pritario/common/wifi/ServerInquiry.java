package com.pritario.common.wifi;

/**
 * The server inquiry of a Smart Connect run; runs off the main thread while the inquiry dialog
 * shows, then hides the dialog.
 */
final class ServerInquiry implements Runnable {
    final SmartConnectController controller;

    ServerInquiry(SmartConnectController smartConnectController) {
        this.controller = smartConnectController;
    }

    @Override
    public final void run() {
        this.controller.queryDonkeyServer();
        this.controller.finishInquiry();
    }
}
