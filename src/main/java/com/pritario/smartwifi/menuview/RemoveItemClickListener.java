package com.pritario.smartwifi.menuview;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Answers the remove confirmation of an auto-on item. Positive takes the item out of the
 * controller's auto-on list and closes the edit dialog with result 1, which makes the page refresh,
 * send and save the list.
 */
final class RemoveItemClickListener implements DialogClickListener {
	final AutoOnEditDialog owner;

	RemoveItemClickListener(AutoOnEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int select) {
		switch (select) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			owner.wifiController.getAutoOnItems().remove(owner.item);
			owner.result = 1;
			owner.dismiss();
			break;
		}
	}
}
