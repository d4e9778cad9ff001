package com.pritario.smartwifi.smartwifipro_googleplay;

/**
 * Every click opens feedback through LinkLauncher. The clicked view is ignored.
 */
final class FeedbackClickListener
implements android.view.View.OnClickListener {

	final MainActivity activity;

	@Override
	public final void onClick(android.view.View view) {
		com.pritario.common.upnoti.LinkLauncher.openFeedback(activity);
	}

	FeedbackClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
}
