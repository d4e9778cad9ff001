/*
 * Handles the answer to a bulk-removal confirmation dialog opened from a ProfileMenuView button.
 * The constructor records which button opened the dialog. On the positive answer, onClick compares
 * that view by identity with the menu view's three remove buttons and removes the matching saved
 * networks through its wifiController, then saves the configuration once. A negative answer
 * cancels the dialog and changes nothing.
 */
package com.pritario.smartwifi.menuview;

import android.content.DialogInterface;
import android.view.View;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.dialog.DialogClickListener;

import java.util.List;

final class ConfirmDialogListener implements DialogClickListener {
	final ProfileMenuView menuView;
	/**
	 * Compared by reference, not by equality, so it must be the very View instance held in
	 * menuView's button fields.
	 */
	private final View sourceView;
	
	ConfirmDialogListener(ProfileMenuView menuView, View view) {
		this.menuView = menuView;
		this.sourceView = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int select) {
		// Any other button value falls through the switch and does nothing.
		switch (select) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			// security type 5 = open network
			if (sourceView == menuView.removeAllButton) {
				for (SavedNetwork profile : (List<SavedNetwork>) menuView.profiles) {
					menuView.wifiController.removeNetwork(profile.wifiConfig.networkId);
				}
			} else if (sourceView == menuView.removeOpenButton) {
				for (SavedNetwork profile : (List<SavedNetwork>) menuView.profiles) {
					if (AccessPoint.getSecurity(profile.wifiConfig) == 5) {
						menuView.wifiController.removeNetwork(profile.wifiConfig.networkId);
					}
				}
			} else if (sourceView == menuView.removeSecurityButton) {
				for (SavedNetwork profile : (List<SavedNetwork>) menuView.profiles) {
					if (AccessPoint.getSecurity(profile.wifiConfig) != 5) {
						menuView.wifiController.removeNetwork(profile.wifiConfig.networkId);
					}
				}
			}
			
			// Runs even when sourceView matches none of the remove buttons, in which case the
			// configuration is saved with nothing removed.
			menuView.wifiController.saveConfiguration();
			break;
		}
	}
	
}
