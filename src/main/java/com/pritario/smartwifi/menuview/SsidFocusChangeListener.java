package com.pritario.smartwifi.menuview;

import android.view.View;
import android.view.WindowManager;

/**
 * Brings up the soft keyboard when the SSID field of the add dialog gains focus.
 */
final class SsidFocusChangeListener implements View.OnFocusChangeListener {
	final FilteringAddDialog owner;

	SsidFocusChangeListener(FilteringAddDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
