package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.PowerManager;

/**
 * On screen off, this takes a wake lock and queues message 99 on the activity's handler to run in
 * 60 seconds. Other actions are ignored.
 */
final class ScreenOffReceiver extends BroadcastReceiver {

	final MainActivity activity;

	@Override
	public final void onReceive(android.content.Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			com.pritario.smartwifi.log.Logger.debug(this, com.pritario.smartwifi.log.Logger.callerInfo(), "SCREEN_OFF");
			PowerManager powermanager = (PowerManager) activity.getSystemService("power");
			// A lock held since an earlier screen off is released before it is replaced.
			if (activity.wakeLock != null && activity.wakeLock.isHeld()) {
				activity.wakeLock.release();
			}
			// The value 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the
			// screen is off.
			activity.wakeLock = powermanager.newWakeLock(1, "Smart WiFi");
			try {
				activity.wakeLock.acquire();
			} catch (Exception exception) {
				com.pritario.smartwifi.log.Logger.error(this, com.pritario.smartwifi.log.Logger.callerInfo(), "wake lock fail");
			}
			// Message 99 is queued even when acquire threw.
			activity.handler.sendEmptyMessageDelayed(99, 60000L);
			return;
		}
	}

	ScreenOffReceiver(MainActivity activity) {
		super();
		this.activity = activity;
	}
}
