package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Only the positive button stores agreement. The negative button and every other code, reported
 * as the back key, store disagreement.
 */
final class LocationNoticeListener
implements DialogClickListener {

	final MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			activity.wifiDonkeyManager.setUseWifiDonkey(true);
			AgentConfig.trackEvent("newinst", "loc_notice", "agree");
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			activity.wifiDonkeyManager.setUseWifiDonkey(false);
			AgentConfig.trackEvent("newinst", "loc_notice", "notagree");
			break;
		// Any code other than the positive and negative buttons lands here and is counted as the
		// back key.
		default:
			AgentConfig.trackEvent("newinst", "loc_notice", "backkey");
			activity.wifiDonkeyManager.setUseWifiDonkey(false);
			break;
		}
	}

	LocationNoticeListener(MainActivity activity) {
		this.activity = activity;
	}
}
