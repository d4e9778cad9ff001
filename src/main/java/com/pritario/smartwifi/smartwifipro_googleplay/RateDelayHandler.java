/*
 * Marks the owning listener's prompt estimated when any message arrives; the rating and complaint
 * listeners post to it ten seconds after their click.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.os.Handler;
import android.os.Message;

final class RateDelayHandler extends Handler {

	final RateClickListener owner;

	@Override
	public final void handleMessage(Message message) {
		owner.prompt.markEstimated();
		super.handleMessage(message);
	}

	RateDelayHandler(RateClickListener listener) {
		super();
		owner = listener;
	}
}
