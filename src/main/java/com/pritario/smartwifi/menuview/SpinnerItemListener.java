/*
 * Reacts to a choice in the IP mode spinner of a ProfileEditDialog. It writes the position into
 * the dialog's ipMode, updates its edited flag and buttons, and shows or hides the static address
 * inputs. It works on the dialog's package-visible fields directly rather than through callbacks.
 */
package com.pritario.smartwifi.menuview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
	final ProfileEditDialog owner;
	private final Spinner ipModeSpinner;
	private final LinearLayout ipInputLayout;
	
	SpinnerItemListener(ProfileEditDialog owner, Spinner spinner, LinearLayout ipInputLayout) {
		this.owner = owner;
		
		this.ipModeSpinner = spinner;
		this.ipInputLayout = ipInputLayout;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Shrinks the text of the selected item on every selection.
		TextView selectedView = (TextView) parent.getSelectedView();
		selectedView.setTextSize(14.0F);
		Logger.debug("AAA", parent + " / " + view + " / " + position + " / " + id);
		
		// static IP (position 1) is not selectable here; show a notice instead
		if (!WifiConfigFactory.isSdkVersionOutOfRange() && position == 1) {
			Logger.debug("AAA", parent + " / " + view + " / " + position + " / " + id);
			ipModeSpinner.setSelection(0);
			ConfirmDialog dialog = new ConfirmDialog(owner.context);
			dialog.setTitle(owner.context.getString(R.string.honeycomb_notice_title));
			dialog.setMessage(owner.context.getString(R.string.honeycomb_notice_message));
			dialog.setButtons(owner.context.getString(R.string.ok), null, null, null);
			dialog.show();
		} else {
			owner.ipMode = position;
			// Example: with stored assignment 0, picking 1 sets edited and shows OK. Picking 0
			// again with changed still false brings Delete back, but edited stays true.
			if (owner.ipMode != owner.profileEntry.getIpAssignment() || owner.changed) {
				owner.edited = true;
				owner.updateButtons(true);
			} else {
				owner.updateButtons(false);
			}
			
			// ipMode is now 1, so updateFieldsEnabled enables all five address fields.
			if (position == 1) {
				this.ipInputLayout.setVisibility(View.VISIBLE);
				owner.updateFieldsEnabled();
			} else {
				this.ipInputLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {}
}
