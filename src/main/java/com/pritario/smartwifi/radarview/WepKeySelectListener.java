/*
 * Stores the spinner position unchanged in the profile dialog's wepKeyIndex, so the spinner's
 * entries must follow the key order.
 */
package com.pritario.smartwifi.radarview;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the WEP key index (0-3) picked in the spinner.
 */
final class WepKeySelectListener implements AdapterView.OnItemSelectedListener {

	final ProfileDialog dialog;

	WepKeySelectListener(ProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		dialog.wepKeyIndex = position;
	}

	/**
	 * When nothing is selected, the last picked index stays.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

}
