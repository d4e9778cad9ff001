package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Positive asks preferences to enable AP filtering and allow GPS; negative only cancels and changes
 * nothing.
 */
final class ConfirmDialogListener implements DialogClickListener {
	final MainActivity activity;

	ConfirmDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			activity.preferences.enableApFiltering();
			activity.preferences.setAllowGps(true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		}
	}
}
