/*
 * Opens a new ConfirmDialog on each help-button click, using the profile dialog's context. It
 * shows a fixed title and description with a single OK button, and the other button arguments are
 * null.
 */
package com.pritario.smartwifi.radarview;

import android.view.View;

import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

final class WifiDonkeyHelpListener implements View.OnClickListener {
	
	final ProfileDialog dialog;

	WifiDonkeyHelpListener(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ConfirmDialog alert = new ConfirmDialog(dialog.context);
		alert.setTitle(dialog.context.getString(R.string.wifi_donkey_popup_title));
		alert.setMessage(dialog.context.getString(R.string.wifi_donkey_popup_description));
		alert.setButtons(dialog.context.getString(R.string.ok), null, null, null);
		alert.show();
	}

}
