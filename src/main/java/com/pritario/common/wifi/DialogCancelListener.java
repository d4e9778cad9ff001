package com.pritario.common.wifi;

import android.content.DialogInterface;

/**
 * Back on the inquiry dialog: the inquiry stops after the request under way.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final SmartConnectController controller;

    DialogCancelListener(SmartConnectController smartConnectController) {
        this.controller = smartConnectController;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.controller.cancelRequested = true;
    }
}
