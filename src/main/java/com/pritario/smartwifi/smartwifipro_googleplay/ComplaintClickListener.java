package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;

/**
 * Only Send (-1) does anything. Cancel posts nothing, so the rating prompt stays unestimated.
 */
final class ComplaintClickListener
implements com.pritario.smartwifi.dialog.DialogClickListener {

	final RateClickListener owner;

	private final Handler delayHandler;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == -1) {
			Toast.makeText(owner.controller.activity, owner.controller.activity.getString(R.string.please_click_to_gmail), Toast.LENGTH_LONG).show();
			// The leading blank lines leave room for the user's own text above the device report.
			// Any null DeviceInfo field shows up as "null".
			String s1 = "\n\n\n<" + owner.controller.activity.getString(R.string.complaint_postscript) + ">\n\n" + "app id: " + "smartwifipro_googleplay" + "\n" + "app version name: " + DeviceInfo.versionName + "\n" + "app version code: " + DeviceInfo.versionCode + "\n" + "maket type: " + "googleplay" + "\n" + "manufacturer: " + DeviceInfo.manufacturer + "\n" + "model number: " + DeviceInfo.model + "\n" + "android version: " + DeviceInfo.osVersion + "\n" + "network operator: " + DeviceInfo.simOperator + "\n" + "country code: " + DeviceInfo.networkCountry + "\n";
			Intent intent = new Intent("android.intent.action.SEND");
			// Both mail intents in this file set this MIME type.
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
			// The subject is left empty for the user to fill in.
			intent.putExtra("android.intent.extra.SUBJECT", "");
			intent.putExtra("android.intent.extra.TEXT", s1);
			AgentConfig.trackEvent("estimate", "complaint", "click");
			// The chooser lets the user pick which mail app sends the message.
			owner.controller.activity.startActivity(Intent.createChooser(intent, owner.controller.activity.getString(R.string.send_compliant)));
			// This is posted after the chooser opens. The prompt is marked ten seconds later
			// whether or not a mail is actually sent.
			delayHandler.sendEmptyMessageDelayed(0, 10000L);
		}
	}

	ComplaintClickListener(RateClickListener rateclicklistener, Handler handler) {
		owner = rateclicklistener;
		delayHandler = handler;
	}
}
