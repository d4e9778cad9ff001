/*
 * Handles messages for a ProfileDialog. What 100 dismisses the progress dialog if one exists, what
 * 200 disables the sharing button and shows a not-shared text, and all other codes are ignored.
 */
package com.pritario.smartwifi.radarview;

import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

final class DialogHandler extends Handler {
	
	final ProfileDialog dialog;

	DialogHandler(ProfileDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Logger.log(this, Logger.callerInfo(), "no message", false);
		switch (msg.what) {
		case 100:
			// progressDialog is only created when the sharing button is clicked, so it can still
			// be null here.
			if (dialog.progressDialog != null)
				dialog.progressDialog.dismiss();
			break;

		case 200:
			dialog.sharingButton.setEnabled(false);
			dialog.sharingButton.setText(dialog.context.getString(R.string.not_shared_or_inaccessible));
			break;

		default:
			break;
		}
	}

}
