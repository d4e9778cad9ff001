/*
 * Finishes the main activity when the update dialog it listens to is dismissed, but only if the
 * current update info is marked forced.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
	final MainHandler mainHandler;

	FinishOnDismissListener(MainHandler mainHandler) {
		this.mainHandler = mainHandler;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (mainHandler.activity.updateManager.getInfo().forced)
			mainHandler.activity.finish();
	}
}
