/*
 * Builds a dialog for one access point, where the user can enter a password, share the network,
 * add a filter or cancel. onCreate shapes the views from the security code and from whether a
 * saved network already exists. Clicks record connectResult, connectRequested and resultCode for
 * the caller to read after the dialog closes. A static flag tracks whether any instance is open.
 * The sharing path shows a progress dialog whose listeners, and the handler and runnable fields,
 * all hold a reference back to this dialog.
 */
package com.pritario.smartwifi.radarview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.SmartConnectController;
import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;

import java.util.List;

/**
 * The dialog is its own listener for password text, button clicks, password focus and the
 * show-password checkbox.
 */
public final class ProfileDialog extends Dialog implements TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

	private View contentView;

	private EditText passwordEdit;
	private TextView securityText;
	private CheckBox showPasswordCheck;
	private CheckBox shareApCheck;
	private LinearLayout wepKeyLayout;

	/**
	 * Left package-visible so DialogHandler can disable it and change its text.
	 */
	Button sharingButton;
	public Button helpButton;
	private Button okButton;
	private Button enterFilterButton;
	private Button cancelButton;

	AppPreferences settings;

	private WifiController wifiController;
	private ApConnectionManager donkeyClient;

	public SavedNetwork connectResult;
	public AccessPoint accessPoint;

	/**
	 * True only after OK creates a new saved network, and false when an existing one is reused.
	 */
	public boolean connectRequested=false;
	/**
	 * Set in onCreate when the SSID matches a filter entry. The OK path then removes that entry.
	 */
	private boolean inFilter=false;
	private FilteringItem filteringItem;

	/**
	 * Re-read from the edit field at the start of every click, whichever button was pressed.
	 */
	public String password ="";
	/**
	 * Reset to 0 in onCreate for security 3, and passed to createWepConfig on OK.
	 */
	public int wepKeyIndex =0;

    SmartConnectController smartConnect;
    ProgressDialog progressDialog;
    Context context;
    /**
     * Static, so it is shared by all instances. It is set in onCreate and cleared in cancel and
     * dismiss.
     */
    static boolean dialogShowing = false;
    
	public ProfileDialog(Context context, WifiController wifiController,
			AccessPoint accessPoint, AppPreferences pref,
			SmartConnectController smartConnect, ApConnectionManager donkeyClient) {
		super(context);
		this.context = context;
		this.wifiController = wifiController;
		this.donkeyClient=donkeyClient;
		this.accessPoint = accessPoint;
		this.settings=pref;
		this.smartConnect = smartConnect;
	}

    public final void afterTextChanged(Editable s) {
        updateOkButton(s.toString());
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void cancel() {
    	// Sets result 3 before the superclass cancel runs, so the caller sees a cancel result.
    	resultCode = 3;
        dialogShowing = false;
        super.cancel();
    }

    /**
     * Updates OK button state.
     */
    private void updateOkButton(String passwordText) {
        // For example, with security 0 the text "1234567" (7 chars) leaves OK disabled and
        // "12345678" enables it. Security 3 and 4 fall through to the non-empty rule.
        int security = accessPoint.getSecurity();
        boolean enabled = false;

        if (security == 2 || security == 1 || security == 0) {
            // Require at least 8 chars
            enabled = (passwordText.length() >= 8);
        } else if (security == 5) {
            // No password needed
            enabled = true;
        } else {
            // Otherwise, just require something be entered
            enabled = (passwordText.length() != 0);
        }

        okButton.setEnabled(enabled);
    }

	public static boolean isDialogShowing() {
		return dialogShowing;
	}

	/**
	 * The soft keyboard is hidden using the password field's window token, so onCreate must have
	 * run before this is called.
	 */
	public final void dismiss() {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(passwordEdit.getWindowToken(),	0);
		super.dismiss();
		dialogShowing = false;
	}

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Show password
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            // Hide password
            passwordEdit.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public final void onClick(View v) {
		// For security 0 to 2, a new WPA config is built from the SSID and password. Security 3
		// uses a WEP config with the chosen key index, and security 5 uses an open config.
		password = passwordEdit.getText().toString();
		if (v == sharingButton) {

			// The progress dialog can be cancelled by the user and has its own cancel button. Its
			// show, cancel and button listeners each receive this dialog.
			UsageStats.shareConnectCount++;
			progressDialog = new ProgressDialog(context);			    	
			progressDialog.setMessage(context.getString(R.string.inquiry_wifi_donkey_server));
			progressDialog.setCancelable(true);
			progressDialog.setOnShowListener(new ProgressShowListener(this));
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			progressDialog.setButton(context.getString(R.string.cancel), new ProgressButtonListener(this));
			progressDialog.show();

		} else if (v == okButton) {
			// A config is only built when the access point has no saved network.
			if (accessPoint.savedNetwork == null){
				int security = accessPoint.getSecurity();
				switch (security) {
				case 0:
				case 1:
				case 2:
					connectResult = WifiController.createSavedNetwork(context,
							WifiConfigFactory.createWpaConfig(accessPoint.scanResult.SSID, password));
					break;
				case 3:
					connectResult = WifiController.createSavedNetwork(context,
							WifiConfigFactory.createWepConfig(accessPoint.scanResult.SSID, wepKeyIndex, password));
					break;
				case 4:
					cancel();
					break;
				case 5:
					connectResult = WifiController.createSavedNetwork(context,
							WifiConfigFactory.createOpenConfig(accessPoint.scanResult.SSID));
					break;
				}
				// Removes the matching filter entry that onCreate found for this SSID.
				if (inFilter)
					wifiController.removeFilter(filteringItem);
				connectRequested=true;
				// Open networks do not count toward secureConnectCount or apShareCount.
				if (security != 5) {
					resultCode = 1;
					UsageStats.secureConnectCount++;
					if (shareApCheck.isChecked())
						UsageStats.apShareCount++;
				}
			} else {
				// The existing saved network is handed back unchanged, and no new connection
				// request is flagged.
				connectResult = accessPoint.savedNetwork;
				connectRequested=false;
			}
			resultCode = 1;
			this.dismiss();
		} else if (v == enterFilterButton) {
			// Result 2 tells the caller that the filter button was chosen.
			resultCode = 2;
			UsageStats.filteringCount++;
			this.dismiss();
		} else if (v == cancelButton) {
			cancel();
		}
    }

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 3 through cancel, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			cancel();
		return super.onKeyDown(keyCode, event);
	}
   
	protected final void onCreate(Bundle savedInstanceState) {
		// Marked as showing before any views are built.
		dialogShowing = true;
		contentView=getLayoutInflater().inflate(R.layout.dialog_profile_password, null);
		setContentView(contentView);

		setTitle(accessPoint.scanResult.SSID);

		securityText = contentView.findViewById(R.id.text_security);
		securityText.setText(context.getString(R.string.security_mode)+": "+AccessPoint.formatSecurity(accessPoint.getSecurity()));

		passwordEdit = contentView.findViewById(R.id.edit_password);
		showPasswordCheck = contentView.findViewById(R.id.check_show_password);
		shareApCheck= contentView.findViewById(R.id.check_share_ap);

		sharingButton = contentView.findViewById(R.id.button_sharing_connection);
		okButton = contentView.findViewById(R.id.button_ok);
		enterFilterButton = contentView.findViewById(R.id.button_enter_filter);
		cancelButton = contentView.findViewById(R.id.button_cancel);
		helpButton = contentView.findViewById(R.id.btn_wifidonkey_question);

		sharingButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		enterFilterButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Starts from the filtering preference. A matching SSID further down disables it
		// regardless.
		enterFilterButton.setEnabled(settings.getApFilteringEnable());

		wepKeyLayout= contentView.findViewById(R.id.wep_key_index_layout);

		// The WEP key selector appears only for an unsaved access point with security 3.
		if(accessPoint.savedNetwork != null){
			wepKeyLayout.setVisibility(View.GONE);
		}else if(accessPoint.getSecurity() == 3){
			Spinner wepKeySpinner = contentView.findViewById(R.id.wep_key_index);
			this.wepKeyIndex = 0;
			wepKeySpinner.setSelection(this.wepKeyIndex);
			wepKeySpinner.setOnItemSelectedListener(new WepKeySelectListener(this));
		}else {
			wepKeyLayout.setVisibility(View.GONE);
		}
		
		// The sharing button is hidden for security 5, or when the shared AP count is zero or
		// less.
		if(accessPoint.getSecurity()==5 || 0 >= this.donkeyClient.getSharedApCount()) {
			sharingButton.setVisibility(View.GONE);
		}
		
		// For an access point that is already connected, OK is disabled and its label shows
		// whether the controller is still connecting or already connected.
		if (accessPoint.isConnected()) {
			okButton.setEnabled(false);
			if (wifiController.isConnecting())
				okButton.setText(context.getString(R.string.connecting));
			else if (wifiController.isConnected())
				okButton.setText(context.getString(R.string.connected));
			sharingButton.setEnabled(false);
			sharingButton.setVisibility(View.GONE);	
		} 

        // no password entry for security types 5 and 4
        if (accessPoint.getSecurity() == 5 ||
        		accessPoint.getSecurity() == 4) {
            passwordEdit.setEnabled(false);
            passwordEdit.setFocusable(false);
            passwordEdit.setVisibility(View.GONE);
            showPasswordCheck.setEnabled(false);
            showPasswordCheck.setVisibility(View.GONE);
            // Security 4 with no saved network disables both OK and sharing, and the security line
            // is replaced with a not-supported text.
            if (accessPoint.getSecurity() == 4 && accessPoint.savedNetwork == null) {
                okButton.setEnabled(false);
                sharingButton.setEnabled(false);
        		securityText.setText(R.string.not_support_802_1x);
            } 
        } 
        // A BSSID that previously failed keeps the sharing button visible but disabled, with a
        // not-shared label.
        if(smartConnect.isFailedBssid(accessPoint.scanResult.BSSID)) {
    		sharingButton.setEnabled(false);
    		sharingButton.setText(context.getString(R.string.not_shared));
        }
        // Only unsaved access points with security 0 to 3 show the share checkbox, the help button
        // and a password hint.
        if (accessPoint.savedNetwork == null && (
        		accessPoint.getSecurity() == 3
				|| accessPoint.getSecurity() == 2
				|| accessPoint.getSecurity() == 1
				|| accessPoint.getSecurity() == 0)) {            
            helpButton.setVisibility(View.VISIBLE);
            shareApCheck.setVisibility(View.VISIBLE);
            // The checkbox starts from the share preference, and its listener is attached only
            // after that initial value is set.
            shareApCheck.setChecked(settings.getShareAp());
            shareApCheck.setOnCheckedChangeListener(new ShareCheckListener(this));
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(new WifiDonkeyHelpListener(this));
        	if(accessPoint.getSecurity() == 3) {
        		passwordEdit.setHint(context.getString(R.string.wep_password_hint));
        	}else if(accessPoint.getSecurity() == 2
    				|| accessPoint.getSecurity() == 1
    				|| accessPoint.getSecurity() == 0) {
        		passwordEdit.setHint(context.getString(R.string.wpa_password_hint));
        	}
        } else {  
		    helpButton.setVisibility(View.GONE);
            shareApCheck.setVisibility(View.GONE);
            showPasswordCheck.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
        }
        
		// The filter lock is held while the list is read. An SSID match disables the filter button
		// and remembers the entry for the OK path.
		WifiController.acquireLock(wifiController.lockObject, true);
		List<FilteringItem> filters=(List<FilteringItem>) wifiController.getFilteringItems();
		
		// Only the first filter entry whose SSID matches is used.
		for(FilteringItem filter : filters){
			if(accessPoint.scanResult.SSID.equals(filter.ssid)){
				enterFilterButton.setEnabled(false);
				filteringItem=filter;
				inFilter = true;
				break;
			}
		}
		WifiController.releaseLock(wifiController.lockObject);

		showPasswordCheck.setOnCheckedChangeListener(this);

		passwordEdit.setOnFocusChangeListener(this);
		passwordEdit.addTextChangedListener(this);

		// For unsaved access points, OK starts from the empty-text rule. For example, security 0
		// stays disabled until 8 characters are typed, security 5 is enabled, and security 4 stays
		// disabled.
		if (accessPoint.savedNetwork == null) {
			updateOkButton("");
		} else {
			passwordEdit.setEnabled(false);
			passwordEdit.setFocusable(false);
			showPasswordCheck.setEnabled(false);
		}
		super.onCreate(savedInstanceState);
	}

	public final void onFocusChange(View view, boolean isFocused) {
		Logger.error(this, Logger.callerInfo(), "no message"+isFocused+"/"+view, false);
		if (view == passwordEdit) {
			// When the password field gains focus, the soft keyboard is requested to stay visible.
			if (isFocused) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);				
			}
			else {
				Logger.error(this, Logger.callerInfo(), "no message"+isFocused+"/"+view, false);
			}
		}
	}
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

	/**
	 * Result codes: 1 for OK, 2 for the filter button, and 3 (the default) for cancel or back.
	 */
	public int resultCode=3;

    /**
     * Created during construction, so it uses the constructing thread's Looper.
     */
    DialogHandler handler = new DialogHandler(this);

    Runnable inquiryTask = new InquiryRunnable(this);

    
}
