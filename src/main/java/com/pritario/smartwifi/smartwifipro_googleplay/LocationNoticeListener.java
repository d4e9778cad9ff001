package com.pritario.smartwifi.smartwifipro_googleplay;

import com.pritario.common.PritarioAgent.AgentConfig;

/**
 * Only -1 stores agreement. -2 and every other code, reported as the back key, store disagreement.
 */
final class LocationNoticeListener
implements com.pritario.smartwifi.dialog.DialogClickListener {

	final MainActivity activity;

	@Override
	public final void onClick(android.content.DialogInterface dialogInterface, int i) {
		switch (i) {
		case -1:
			activity.wifiDonkeyManager.setUseWifiDonkey(true);
			AgentConfig.trackEvent("newinst", "loc_notice", "agree");
			break;
		case -2:
			activity.wifiDonkeyManager.setUseWifiDonkey(false);
			AgentConfig.trackEvent("newinst", "loc_notice", "notagree");
			break;
		// Any code other than -1 and -2 lands here and is counted as the back key.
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
