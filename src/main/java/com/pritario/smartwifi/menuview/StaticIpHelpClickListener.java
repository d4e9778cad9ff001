/*
 * Shows a one-button dialog explaining static IP when the question button of ProfileEditDialog is
 * pressed, taking its context and strings from the owner dialog.
 */
package com.pritario.smartwifi.menuview;

import android.view.View;

import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

final class StaticIpHelpClickListener implements View.OnClickListener {
	final ProfileEditDialog owner;
	
	StaticIpHelpClickListener(ProfileEditDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		ConfirmDialog dialog = new ConfirmDialog(owner.context);
		dialog.setTitle(owner.context.getString(R.string.static_ip_title));
		dialog.setMessage(owner.context.getString(R.string.static_ip_description));
		dialog.setButtons(owner.context.getString(R.string.ok), null, null, null);
		dialog.show();
	}
}
