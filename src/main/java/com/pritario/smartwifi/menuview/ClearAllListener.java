package com.pritario.smartwifi.menuview;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

import java.util.ArrayList;

/**
 * Answers the remove-all confirmation of the filtering page. Positive removes every filter the
 * page lists.
 */
final class ClearAllListener implements DialogClickListener {
	final FilteringMenuView menuView;

	ClearAllListener(FilteringMenuView menuView) {
		this.menuView = menuView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int select) {
		switch (select) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			// A copy, since each removal changes the controller's list and rebuilds the page.
			for (Object item : new ArrayList(menuView.filterList)) {
				menuView.wifiController.removeFilter((FilteringItem) item);
			}
			break;
		}
	}
}
