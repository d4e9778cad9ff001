package com.pritario.smartwifi.stateview;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Answers StateView's yes/no question for the button that asked it: "yes" on the on/off button
 * turns Wi-Fi off or on, "yes" on the certificate button drops the link and joins again. Any
 * other answer changes nothing.
 */
final class StateConfirmListener implements DialogClickListener {

	final StateView stateView;

	StateConfirmListener(StateView stateView) {
		this.stateView = stateView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}

		if (stateView.lastClickedButton == stateView.enableButton) {
			stateView.wifiController.toggle();
		} else if (stateView.lastClickedButton == stateView.certificateButton) {
			stateView.wifiController.disconnect();
			stateView.wifiController.reconnect();
		}
	}
}
