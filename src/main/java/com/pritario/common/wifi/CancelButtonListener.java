package com.pritario.common.wifi;

import android.content.DialogInterface;

/**
 * The inquiry dialog's cancel button: the inquiry stops after the request under way.
 */
final class CancelButtonListener implements DialogInterface.OnClickListener {
    final SmartConnectController controller;

    CancelButtonListener(SmartConnectController smartConnectController) {
        this.controller = smartConnectController;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.controller.cancelRequested = true;
    }
}
