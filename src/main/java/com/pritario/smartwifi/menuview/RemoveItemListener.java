/*
 * Handles the two buttons of a filter's removal confirmation. It holds the tapped filter and the
 * menu view whose wifiController removes it.
 */
package com.pritario.smartwifi.menuview;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Answers the confirmation shown for a tapped filter. Positive removes that filter.
 */
final class RemoveItemListener implements DialogClickListener {
	final FilteringMenuView menuView;
	private final FilteringItem item;

	RemoveItemListener(FilteringMenuView menuView, FilteringItem item) {
		this.menuView = menuView;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int select) {
		// Any other button value, such as a neutral button, does nothing.
		switch (select) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			menuView.wifiController.removeFilter(item);
			break;
		}
	}
}
