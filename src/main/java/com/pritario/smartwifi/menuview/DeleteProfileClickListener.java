package com.pritario.smartwifi.menuview;

import android.content.DialogInterface;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.dialog.DialogClickListener;

import java.util.List;

/**
 * Answers the question whether to remove the saved profiles that share the SSID about to be
 * filtered. Positive removes every saved profile of that SSID and closes the add dialog with
 * RESULT_SAVE, so the filter is added; negative leaves the add dialog open.
 */
final class DeleteProfileClickListener implements DialogClickListener {
	final FilteringAddDialog owner;
	private final String ssid;

	DeleteProfileClickListener(FilteringAddDialog owner, String ssid) {
		this.owner = owner;
		this.ssid = ssid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int select) {
		switch (select) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			for (SavedNetwork network : (List<SavedNetwork>) owner.wifiController.getSavedNetworks(false)) {
				if (network.wifiConfig.SSID.equals(AccessPoint.convertToQuotedString(ssid))) {
					owner.wifiController.removeNetwork(network.wifiConfig.networkId);
				}
			}
			owner.wifiController.saveConfiguration();
			owner.result = FilteringAddDialog.RESULT_SAVE;
			owner.dismiss();
			break;
		}
	}
}
