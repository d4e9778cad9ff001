/*
 * Runs the main activity's UI tasks, chosen by message.what. Message 1 refreshes the scan button
 * state. Message 3 polls every 500 ms until the update check finishes, then shows an update
 * dialog. Message 4 refreshes the ad height and reschedules itself every second. Message 99
 * releases the wake lock and finishes the activity.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.os.Handler;
import android.os.Message;

import com.pritario.common.upnoti.UpNotiDialog;
import com.pritario.smartwifi.log.Logger;

final class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			activity.setButtonState(activity.scanButton, activity.wifiController.isWifiEnabled(), R.drawable.search);
			break;
		case 3:
			// Removing queued copies first keeps at most one poll pending.
			removeMessages(3);
			if (activity.updateManager.isCheckFinished()) {
				if (activity.updateManager.hasUpdate()) {
					UpNotiDialog dialog = new UpNotiDialog(activity, activity.updateManager);
					dialog.show();
					dialog.setOnDismissListener(new FinishOnDismissListener(this));
				}
			} else {
				// poll until the update check has finished
				sendEmptyMessageDelayed(3, 500L);
			}
			break;
		case 4:
			removeMessages(4);
			if (!activity.isFinishing()) {
				activity.adHeight.refreshAdHeight();
				sendEmptyMessageDelayed(0, 1000L);
			}
			sendEmptyMessageDelayed(4, 1000L);
			break;

		case 99:
			Logger.debug("AAA", "MESSAGE_FINISH_ACTIVITY");
			removeMessages(99);
			try {
				activity.wakeLock.release();
			} catch (Exception e) {
				// release failures are ignored
			}
			Logger.debug("AAA", "finish!");
			activity.finish();
			break;
		}
	}
}
