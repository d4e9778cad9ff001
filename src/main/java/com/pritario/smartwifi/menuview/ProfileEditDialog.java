/*
 * Shows the details of one saved Wi-Fi network in a dialog and lets the user delete it, add its
 * SSID to the filter, or switch between DHCP and static IP and edit the five address fields.
 * onCreate builds the view and fills the fields from the SavedNetwork. SpinnerItemListener and
 * onFocusChange set the edited and changed flags and flip the main button between Delete and OK
 * through updateButtons. onClick turns the pressed button into a result code, writes any edits
 * into profileEntry and dismisses, and the caller's dismiss listener then reads result. The static
 * showing flag is true from onCreate until cancel or dismiss.
 */
package com.pritario.smartwifi.menuview;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;

public final class ProfileEditDialog extends Dialog
		implements
			View.OnClickListener,
			View.OnFocusChangeListener {
	/**
	 * Shared by all instances: set in onCreate and cleared in cancel and dismiss.
	 */
	static boolean showing = false;
	
	public String label = "";
	
	private AppPreferences settings;
	
	/**
	 * Spinner position of the chosen IP mode, where 1 is static IP. It is set from the profile in
	 * onCreate and updated by SpinnerItemListener.
	 */
	public int ipMode;
	
	/**
	 * The order must stay ip, gateway, netmask, dns1, dns2. getAddress(i) fills the fields by this
	 * index, and onClick passes them to setAddresses in the same order.
	 */
	private int[] fieldIds = {
			R.id.profile_ip_address, R.id.profile_gateway, R.id.profile_netmask, R.id.profile_dns1, R.id.profile_dns2
	};
	
	/**
	 * Last address field to gain focus. Together with lastValue, its text at that moment, it lets
	 * an invalid entry be restored.
	 */
	private EditText focusedField;
	
	private TextView ipModeText;
	private Button okOrDeleteButton;
	private Button cancelButton;
	private Button filterButton;
	private Button questionButton;
	private TextView staticIpComment;
	
	private TextView securityText;
	
	private WifiController wifiController;
	public SavedNetwork profileEntry;
	
	private String lastValue;
	
	// 1 = delete, 2 = add to filter, 3 = cancel, 4 = saved
	public int result = 3;
	/**
	 * edited means the user touched the mode or an address field, so the main button saves instead
	 * of deleting. changed means an address field gained focus, so saving also copies the five
	 * field texts into profileEntry.
	 */
	public boolean edited = false;
	public boolean changed = false;
	Context context;
	private View rootView;
	
	public ProfileEditDialog(Context context, WifiController wifiController, SavedNetwork entry, AppPreferences settings) {
		super(context);
		this.context = context;
		this.wifiController = wifiController;
		this.profileEntry = entry;
		this.settings = settings;
	}
	
	/**
	 * Enables the five address fields only in static mode. When not static, it first re-checks the
	 * focused field so an invalid entry reverts to lastValue before the fields are disabled.
	 */
	final void updateFieldsEnabled() {
		// ip mode 1 = static IP
		boolean staticIp = ipMode == 1;
		
		if (!staticIp) {
			this.validateField(focusedField, lastValue);
		}
		
		EditText field;
		for (int i = 0; i < fieldIds.length; i++) {
			field = (EditText) rootView.findViewById(fieldIds[i]);
			field.setEnabled(staticIp);
		}
	}
	
	/**
	 * Returns true only when both arguments are present and the text passes isValidIpAddress.
	 * Invalid text is reverted to lastValue and the field shakes. With a null field or null
	 * lastValue, nothing changes and false is returned.
	 */
	private boolean validateField(EditText field, String lastValue) {
		if (field == null || lastValue == null) {
			// skip
		} else if (!WifiConfigFactory.isValidIpAddress(field.getText().toString())) {
			field.setText(lastValue);
			field.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
			return false;
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * showOk true hides the filter button and makes the main button read OK. false brings back
	 * Delete and shows the filter button, enabled only when AP filtering is on in the settings.
	 */
	public final void updateButtons(boolean showOk) {
		if (showOk) {
			filterButton.setVisibility(View.GONE);
			okOrDeleteButton.setText(context.getString(R.string.ok));
			okOrDeleteButton.setEnabled(true);
		} else {
			filterButton.setVisibility(View.VISIBLE);
			filterButton.setEnabled(settings.getApFilteringEnable());
			okOrDeleteButton.setText(context.getString(R.string.delete));
			okOrDeleteButton.setEnabled(true);
		}
	}
	
	@Override
	public final void cancel() {
		this.result = 3;
		ProfileEditDialog.showing = false;
		super.cancel();
	}
	
	@Override
	public final void dismiss() {
		super.dismiss();
		ProfileEditDialog.showing = false;
	}
	
	@Override
	public final void onClick(View view) {
		
		// Runs for every button. When ipMode is not static it also reverts an invalid focused
		// field before any button is handled.
		updateFieldsEnabled();
		
		if (view == okOrDeleteButton) {
			
			// Example: the user only switches DHCP to static. edited is true and changed is false,
			// so the stored addresses stay, only the IP assignment and priority change, and result
			// is 4. With no edits at all, the same button deletes with result 1.
			if (edited) {
				if (changed) {
					String ipAddress = ((EditText) rootView.findViewById(fieldIds[0])).getText().toString();
					String gateway = ((EditText) rootView.findViewById(fieldIds[1])).getText().toString();
					String netmask = ((EditText) rootView.findViewById(fieldIds[2])).getText().toString();
					String dns1 = ((EditText) rootView.findViewById(fieldIds[3])).getText().toString();
					String dns2 = ((EditText) rootView.findViewById(fieldIds[4])).getText().toString();
					
					profileEntry.setAddresses(ipAddress, gateway, netmask, dns1, dns2);
				}
				profileEntry.setIpAssignment(ipMode, wifiController);
				// 2 = static IP set by user
				profileEntry.priority = 2;
				result = 4;
				
				// Counted on every save, including one that only switches back to DHCP.
				UsageStats.staticIpCount++;
			} else {
				result = 1;
			}
			// dismiss rather than cancel, so result keeps the code just set.
			dismiss();
		} else if (view == filterButton) {
			result = 2;
			UsageStats.filteringCount++;
			dismiss();
		} else if (view == cancelButton) {
			this.cancel();
		}
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		ProfileEditDialog.showing = true;
		
		LayoutInflater inflator = this.getLayoutInflater();
		rootView = inflator.inflate(R.layout.dialog_profile_info, null);
		
		this.setContentView(rootView);
		this.setTitle(AccessPoint.unquoteSsid(profileEntry.wifiConfig.SSID));
		
		// attribute, security
		securityText = (TextView) rootView.findViewById(R.id.text_security);
		// Checked in priority order: 802.1X key management first, then a non-empty pre-shared key,
		// then a non-empty WEP key in slots 0 to 3, otherwise Open.
		WifiConfiguration config = profileEntry.wifiConfig;
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			securityText.setText(context.getString(R.string.security_mode) + ": " + "802.1x Enterprise");
		} else if (config.preSharedKey != null &&
				!TextUtils.isEmpty(config.preSharedKey)) {
			securityText.setText(context.getString(R.string.security_mode) + ": " + "WPA/WPA2 PSK");
		} else if ((config.wepKeys != null &&
				!TextUtils.isEmpty(config.wepKeys[0]))
				|| !TextUtils.isEmpty(config.wepKeys[1])
				|| !TextUtils.isEmpty(config.wepKeys[2])
				|| !TextUtils.isEmpty(config.wepKeys[3])) {
			securityText.setText(context.getString(R.string.security_mode) + ": " + "WEP");
		} else {
			securityText.setText(context.getString(R.string.security_mode) + ": " + "Open");
		}
		
		// set button style
		okOrDeleteButton = (Button) rootView.findViewById(R.id.button_delete_or_ok);
		filterButton = (Button) rootView.findViewById(R.id.button_enter_filter);
		cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		
		ipModeText = (TextView) rootView.findViewById(R.id.ip_mode);
		
		okOrDeleteButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		filterButton.setEnabled(settings.getApFilteringEnable());
		
		Spinner ipModeSpinner = (Spinner) rootView.findViewById(R.id.ip_mode_spinner);
		LinearLayout ipInputLayout = (LinearLayout) rootView.findViewById(R.id.ip_input_layout);
		
		// When isSdkVersionOutOfRange is true, the spinner shows the stored IP assignment.
		// Otherwise it is forced to position 0, and SpinnerItemListener refuses position 1. ipMode
		// takes the stored value in both cases.
		if (WifiConfigFactory.isSdkVersionOutOfRange()) {
			ipModeSpinner.setSelection(profileEntry.getIpAssignment());
		} else {
			ipModeSpinner.setSelection(0);
		}
		ipMode = profileEntry.getIpAssignment();
		
		ipModeSpinner.setOnItemSelectedListener(new SpinnerItemListener(this, ipModeSpinner, ipInputLayout));
		
		EditText field;
		for (int i = 0; i < fieldIds.length; i++) {
			field = (EditText) rootView.findViewById(fieldIds[i]);
			field.setText(profileEntry.getAddress(i));
			// Focus changes go to onFocusChange, which records lastValue on focus gain and
			// validates on focus loss.
			field.setOnFocusChangeListener(this);
		}
		
		questionButton = (Button) rootView.findViewById(R.id.btn_static_ip_question);
		questionButton.setOnClickListener(new StaticIpHelpClickListener(this));
		
		staticIpComment = (TextView) rootView.findViewById(R.id.static_ip_comment);
		// Priority 1 reads as recently set via DHCP, 2 as set by user and 0 as not indicated. Any
		// other value leaves the comment text from the layout.
		switch (profileEntry.priority) {
		case 1:
			staticIpComment.setText(context.getString(R.string.static_ip_recently_set_via_dhcp));
			break;
		case 2:
			staticIpComment.setText(context.getString(R.string.static_ip_set_by_user));
			break;
		case 0:
			staticIpComment.setText(context.getString(R.string.static_ip_not_indicated));
			break;
		default:
			break;
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		EditText field = (EditText) view;
		if (!hasFocus) {
			this.validateField(field, lastValue);
		} else {
			changed = true;
			edited = true;
			updateButtons(true);
			Logger.log(this, Logger.callerInfo(), "ip address is changed");
			focusedField = field;
			focusedField.selectAll();
			lastValue = field.getText().toString();
		}
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through cancel so result becomes 3, and the key event still reaches
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.cancel();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
