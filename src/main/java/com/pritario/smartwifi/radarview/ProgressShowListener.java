package com.pritario.smartwifi.radarview;

import android.content.DialogInterface;

/**
 * Once the progress dialog shows, the server inquiry runs on its own thread.
 */
final class ProgressShowListener implements DialogInterface.OnShowListener {

	final ProfileDialog dialog;

	ProgressShowListener(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface di) {
		new Thread(dialog.inquiryTask, "Inquiry").start();
	}

}
