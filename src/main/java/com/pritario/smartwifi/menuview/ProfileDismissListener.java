/*
 * Applies the outcome of a ProfileEditDialog once it is dismissed: it reads the dialog's result
 * code and changes the saved network through the menu view's wifiController. It depends on the
 * dialog setting result before it dismisses, using the codes listed on the dialog's result field.
 */
package com.pritario.smartwifi.menuview;

import android.content.DialogInterface;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.smartwifi.accesspoint.AccessPoint;

import java.util.List;

final class ProfileDismissListener implements DialogInterface.OnDismissListener {
	final ProfileMenuView menuView;
	private final SavedNetwork profileEntry;
	private final ProfileEditDialog dialog;
	
	ProfileDismissListener(ProfileMenuView menuView, ProfileEditDialog dialog, SavedNetwork profileEntry) {
		this.menuView = menuView;
		this.dialog = dialog;
		this.profileEntry = profileEntry;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// Any code other than 1, 2 or 4 does nothing, the same as cancel.
		switch (dialog.result) {
		case 3:
			// cancelled
			break;
		case 1:
			menuView.wifiController.removeNetwork(profileEntry.wifiConfig.networkId);
			menuView.wifiController.saveConfiguration();
			break;
		// Removes every saved profile whose quoted SSID equals this entry's, not just this entry.
		// It then adds the unquoted SSID as a filter item.
		case 2:
			for (SavedNetwork profile : (List<SavedNetwork>) menuView.profiles) {
				if (!profile.wifiConfig.SSID.equals(profileEntry.wifiConfig.SSID)) {
					continue;
				}
				menuView.wifiController.removeNetwork(profile.wifiConfig.networkId);
			}
			menuView.wifiController.saveConfiguration();
			menuView.wifiController.addFilter(new FilteringItem(AccessPoint.unquoteSsid(profileEntry.wifiConfig.SSID)));
			break;
		case 4:
			// The dialog's onClick has already changed profileEntry in place, so this writes those
			// settings back.
			menuView.wifiController.updateNetwork(profileEntry);
			menuView.wifiController.saveConfiguration();
			break;
		}
	}
}
