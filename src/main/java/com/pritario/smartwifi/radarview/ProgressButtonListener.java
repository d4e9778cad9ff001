package com.pritario.smartwifi.radarview;

import android.content.DialogInterface;

/**
 * The progress dialog's cancel button cancels it like the back key does.
 */
final class ProgressButtonListener implements DialogInterface.OnClickListener {

	final ProfileDialog dialog;

	ProgressButtonListener(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		di.cancel();
	}

}
