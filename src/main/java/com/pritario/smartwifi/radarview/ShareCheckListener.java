package com.pritario.smartwifi.radarview;

import android.widget.CompoundButton;

/**
 * The share check box sets the share preference, which decides whether the password is sent to
 * the server once the connection works.
 */
final class ShareCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ProfileDialog dialog;

	ShareCheckListener(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.settings.setShareAp(isChecked);
	}

}
