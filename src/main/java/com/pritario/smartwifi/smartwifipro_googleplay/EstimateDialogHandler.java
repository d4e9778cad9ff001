package com.pritario.smartwifi.smartwifipro_googleplay;

import android.os.Handler;
import android.os.Message;

/**
 * Builds and shows the rating prompt whenever any message arrives.
 */
final class EstimateDialogHandler extends Handler {

	final EstimatePrompt controller;

	private final com.pritario.smartwifi.dialog.DialogClickListener listener;

	@Override
	public final void handleMessage(Message message) {
		com.pritario.smartwifi.dialog.ConfirmDialog confirmdialog = new com.pritario.smartwifi.dialog.ConfirmDialog(controller.activity);
		confirmdialog.setTitle(controller.activity.getString(R.string.estimate_app));
		String text = controller.activity.getString(R.string.estimate_app_comment_pro);
		String button1 = controller.activity.getString(R.string.give_start_rating);
		String button2 = controller.activity.getString(R.string.send_compliant);
		String button3 = controller.activity.getString(R.string.later);
		confirmdialog.setMessage(text);
		// The button order must match the codes the listener checks: first is rate (-1), second is
		// complaint (-2), third is later (-3).
		confirmdialog.setButtons(button1, button2, button3, listener);
		// Showing a dialog for a finishing activity can throw a BadTokenException, so the prompt
		// is dropped instead.
		if (!controller.activity.isFinishing()) {
			confirmdialog.show();
		}
		super.handleMessage(message);
	}

	EstimateDialogHandler(EstimatePrompt prompt, com.pritario.smartwifi.dialog.DialogClickListener clickListener) {
		super();
		controller = prompt;
		listener = clickListener;
	}
}
