/*
 * Builds and shows the three-button rating dialog each time a message arrives, with every button
 * reporting to the listener given at construction. The message content is ignored, so any message,
 * delayed or not, shows a new dialog.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.dialog.DialogClickListener;

final class EstimateDialogHandler extends Handler {

	final EstimatePrompt prompt;

	private final DialogClickListener listener;

	@Override
	public final void handleMessage(Message message) {
		ConfirmDialog dialog = new ConfirmDialog(prompt.activity);
		dialog.setTitle(prompt.activity.getString(R.string.estimate_app));
		String text = prompt.activity.getString(R.string.estimate_app_comment_pro);
		String button1 = prompt.activity.getString(R.string.give_start_rating);
		String button2 = prompt.activity.getString(R.string.send_compliant);
		String button3 = prompt.activity.getString(R.string.later);
		dialog.setMessage(text);
		// The button order must match the codes the listener checks: first is rate (positive),
		// second is complaint (negative), third is later (neutral).
		dialog.setButtons(button1, button2, button3, listener);
		// A delayed message can arrive after the activity began finishing; the dialog is then
		// built but not shown.
		if (!prompt.activity.isFinishing()) {
			dialog.show();
		}
		super.handleMessage(message);
	}

	EstimateDialogHandler(EstimatePrompt prompt, DialogClickListener clickListener) {
		super();
		this.prompt = prompt;
		listener = clickListener;
	}
}
