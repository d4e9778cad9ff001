/*
 * Opens the feedback link through LinkLauncher for the activity it was built with whenever the
 * bound view is clicked.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.view.View;

import com.pritario.common.upnoti.LinkLauncher;

final class FeedbackClickListener
implements View.OnClickListener {

	final MainActivity activity;

	@Override
	public final void onClick(View view) {
		LinkLauncher.openFeedback(activity);
	}

	FeedbackClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
}
