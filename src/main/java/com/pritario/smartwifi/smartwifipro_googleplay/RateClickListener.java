/*
 * Reacts to a button of the rating prompt. Positive opens the store page and posts a ten-second
 * delayed message to a RateDelayHandler that marks the prompt estimated. Negative opens a
 * complaint dialog that receives that same handler, and neutral stores a new estimate run count.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.common.upnoti.LinkLauncher;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Handles the three buttons of the rating prompt: positive rates, negative complains, neutral is
 * "later".
 */
final class RateClickListener
implements DialogClickListener {

	private final Activity activity;

	private final int index;

	final EstimatePrompt prompt;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A fresh handler is made per click; positive and negative post to it, while neutral
		// leaves it unused.
		Handler handler = new RateDelayHandler(this);
		if (which == DialogInterface.BUTTON_POSITIVE) {
			handler.sendEmptyMessageDelayed(0, 10000L);
			LinkLauncher.openStorePage(activity, "googleplay", "com.pritario.smartwifi.smartwifipro_googleplay");
			AgentConfig.trackEvent("estimate", "rate", "click");
		} else {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				ConfirmDialog complaintDialog = new ConfirmDialog(prompt.activity);
				complaintDialog.setTitle(R.string.send_compliant);
				complaintDialog.setMessage(prompt.activity.getString(R.string.send_compliant_dialog_comment));
				complaintDialog.setButtons(prompt.activity.getString(R.string.send), prompt.activity.getString(R.string.cancel), null, new ComplaintClickListener(this, handler));
				complaintDialog.show();
				// Returning here leaves marking the prompt to the Send button of
				// ComplaintClickListener.
				return;
			}
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				AgentConfig.trackEvent("estimate", "later", "click");
				// Stores index plus pollCount: for index 3 and a pollCount of 5, the run count
				// becomes 8.
				prompt.preferences.setEstimateRunCount(index + EstimatePrompt.pollCount);
			}
		}
	}

	RateClickListener(EstimatePrompt prompt, Activity hostActivity, int promptIndex) {
		this.prompt = prompt;
		activity = hostActivity;
		index = promptIndex;
	}
}
