package com.pritario.smartwifi.smartwifipro_googleplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.pritario.common.PritarioAgent.AgentConfig;

/**
 * Handles the three buttons of the rating prompt. The codes -1, -2 and -3 have the values of
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
 */
final class RateClickListener
implements com.pritario.smartwifi.dialog.DialogClickListener {

	private final Activity activity;

	private final int index;

	final EstimatePrompt controller;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// One handler serves both the rate path and the complaint path. "Later" never posts to it,
		// so it never marks the prompt as estimated.
		Handler handler = new RateDelayHandler(this);
		if (i == -1) {
			new Intent();
			// Ten seconds after the store page opens, the prompt is marked as estimated.
			handler.sendEmptyMessageDelayed(0, 10000L);
			com.pritario.common.upnoti.LinkLauncher.openStorePage(activity, "googleplay", "com.pritario.smartwifi.smartwifipro_googleplay");
			AgentConfig.trackEvent("estimate", "rate", "click");
		} else {
			// Complaint: a second dialog opens, and the shared handler goes with it. The prompt is
			// marked only if the user presses Send there.
			if (i == -2) {
				com.pritario.smartwifi.dialog.ConfirmDialog confirmdialog = new com.pritario.smartwifi.dialog.ConfirmDialog(controller.activity);
				confirmdialog.setTitle(R.string.send_compliant);
				confirmdialog.setMessage(controller.activity.getString(R.string.send_compliant_dialog_comment));
				confirmdialog.setButtons(controller.activity.getString(R.string.send), controller.activity.getString(R.string.cancel), null, new ComplaintClickListener(this, handler));
				confirmdialog.show();
				// Returning here means the complaint path does nothing further in this method.
				return;
			}
			if (i == -3) {
				AgentConfig.trackEvent("estimate", "later", "click");
				// Moves the next prompt pollCount steps past this prompt's index. For example, an
				// index of 5 and a pollCount of 10 give 15.
				controller.listener.setEstimateRunCount(index + EstimatePrompt.pollCount);
			}
		}
	}

	RateClickListener(EstimatePrompt prompt, Activity hostActivity, int promptIndex) {
		controller = prompt;
		activity = hostActivity;
		index = promptIndex;
	}
}
