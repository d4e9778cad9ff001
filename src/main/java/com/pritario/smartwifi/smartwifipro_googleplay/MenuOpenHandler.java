/*
 * Opens the activity's options menu on any message unless the activity is finishing, so a delayed
 * post opens it later.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.os.Handler;
import android.os.Message;

final class MenuOpenHandler extends Handler {

	final MainActivity activity;

	@Override
	public final void handleMessage(Message message) {
		if (!activity.isFinishing()) {
			activity.openOptionsMenu();
		}
		super.handleMessage(message);
	}

	MenuOpenHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}
}
