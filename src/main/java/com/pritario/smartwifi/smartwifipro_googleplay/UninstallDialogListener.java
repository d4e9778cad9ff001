/*
 * Handles the uninstall confirmation. The positive button starts a delete request for the given
 * uri; any other button does nothing here, leaving dismissal to the dialog.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pritario.smartwifi.dialog.DialogClickListener;

final class UninstallDialogListener implements DialogClickListener {
	final MainActivity activity;
	private final Uri uri;

	UninstallDialogListener(MainActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			activity.startActivity(intent);
		}
	}
}
