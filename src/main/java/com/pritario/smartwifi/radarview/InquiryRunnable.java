package com.pritario.smartwifi.radarview;

/**
 * Asks the server for this access point's shared key (off the main thread). With a key, Smart
 * Connect saves the network and joins it, and the profile dialog closes; without one the sharing
 * button is marked. The progress dialog is hidden either way.
 */
final class InquiryRunnable implements Runnable {

	final ProfileDialog dialog;

	InquiryRunnable(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		boolean connected = dialog.smartConnect.connectManually(dialog.accessPoint);
		dialog.handler.sendEmptyMessage(100);
		if (connected) {
			dialog.cancel();
		} else {
			dialog.handler.sendEmptyMessage(200);
		}
	}

}
