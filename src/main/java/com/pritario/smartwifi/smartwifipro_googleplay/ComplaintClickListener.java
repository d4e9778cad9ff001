/*
 * Handles the Send and Cancel buttons of the complaint dialog that RateClickListener opens from
 * the rating prompt. Send shows a toast and builds a mail body that ends with app and device
 * details read from DeviceInfo. It then offers that mail through a chooser, records an analytics
 * event and posts to the handler it was given. That handler is the RateDelayHandler made in the
 * same RateClickListener click.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Only Send (the positive button) does anything. Cancel posts nothing, so the rating prompt stays
 * unestimated.
 */
final class ComplaintClickListener
implements DialogClickListener {

	/**
	 * Gives access to the prompt, whose activity supplies the strings and starts the chooser.
	 */
	final RateClickListener owner;

	private final Handler delayHandler;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Toast.makeText(owner.prompt.activity, owner.prompt.activity.getString(R.string.please_click_to_gmail), Toast.LENGTH_LONG).show();
			String body = "\n\n\n<" + owner.prompt.activity.getString(R.string.complaint_postscript) + ">\n\n" + "app id: " + "smartwifipro_googleplay" + "\n" + "app version name: " + DeviceInfo.versionName + "\n" + "app version code: " + DeviceInfo.versionCode + "\n" + "maket type: " + "googleplay" + "\n" + "manufacturer: " + DeviceInfo.manufacturer + "\n" + "model number: " + DeviceInfo.model + "\n" + "android version: " + DeviceInfo.osVersion + "\n" + "network operator: " + DeviceInfo.simOperator + "\n" + "country code: " + DeviceInfo.networkCountry + "\n";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, body);
			AgentConfig.trackEvent("estimate", "complaint", "click");
			owner.prompt.activity.startActivity(Intent.createChooser(intent, owner.prompt.activity.getString(R.string.send_compliant)));
			// The message fires ten seconds later whether or not a mail is actually sent.
			delayHandler.sendEmptyMessageDelayed(0, 10000L);
		}
	}

	ComplaintClickListener(RateClickListener listener, Handler handler) {
		owner = listener;
		delayHandler = handler;
	}
}
