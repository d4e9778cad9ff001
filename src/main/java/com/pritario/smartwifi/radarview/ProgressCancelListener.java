package com.pritario.smartwifi.radarview;

import android.content.DialogInterface;

/**
 * A cancelled progress dialog is dropped, so the inquiry's end has nothing left to hide.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final ProfileDialog dialog;

	ProgressCancelListener(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface di) {
		dialog.progressDialog = null;
	}

}
