package com.pritario.smartwifi.smartwifipro_googleplay;

import android.app.Activity;

/**
 * Decides when the rating prompt comes. The run count (raised on every start) is compared with
 * the stored run count of the next prompt (EstimateRunCount); when it has been reached, the prompt
 * is posted through EstimateDialogHandler with a RateClickListener. "Later" moves the next prompt
 * pollCount runs on; markEstimated (after rating or a complaint) ends the prompts for good (-1).
 */
final class EstimatePrompt {
	/** Runs between two prompts, and before the first. */
	static int pollCount = 10;
	/** Delay from the start of the screen to the prompt. */
	private static final long PROMPT_DELAY = 3000L;

	final Activity activity;
	final AppPreferences preferences;

	EstimatePrompt(Activity activity, AppPreferences prefs) {
		this.activity = activity;
		this.preferences = prefs;
		int runCount = prefs.getRunCount();
		int nextPrompt = prefs.getEstimateRunCount();
		// -1: rated or complained; no more prompts.
		if (nextPrompt == -1) {
			return;
		}
		// 0: no prompt set yet; the first one comes pollCount runs after this one.
		if (nextPrompt == 0) {
			prefs.setEstimateRunCount(runCount + pollCount);
			return;
		}
		if (runCount >= nextPrompt) {
			new EstimateDialogHandler(this, new RateClickListener(this, activity, runCount))
				.sendEmptyMessageDelayed(0, PROMPT_DELAY);
		}
	}

	/** The user rated the app or sent a complaint: no more prompts. */
	final void markEstimated() {
		preferences.setEstimateRunCount(-1);
		preferences.saveDirtyPreferences();
	}
}
