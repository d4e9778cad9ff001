package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.pritario.smartwifi.log.Logger;

/**
 * On screen off, this takes a wake lock and queues message 99 on the activity's handler to run in
 * 60 seconds. Other actions are ignored.
 */
final class ScreenOffReceiver extends BroadcastReceiver {

	final MainActivity activity;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Logger.debug(this, Logger.callerInfo(), "SCREEN_OFF");
			PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// A lock held since an earlier screen off is released before it is replaced.
			if (activity.wakeLock != null && activity.wakeLock.isHeld()) {
				activity.wakeLock.release();
			}
			// A partial wake lock keeps the CPU running while the screen is off.
			activity.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Smart WiFi");
			try {
				activity.wakeLock.acquire();
			} catch (Exception exception) {
				Logger.error(this, Logger.callerInfo(), "wake lock fail");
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
