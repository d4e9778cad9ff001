/*
 * Lets the user edit five IPv4 fields (IP, gateway, netmask, DNS1, DNS2) and a static-IP flag,
 * held in a StaticIpConfig that the caller shares. onCreate loads the config into the fields. OK
 * copies the fields that pass validation back into the same object, sets result to 1 and
 * dismisses, and the caller reads both from its dismiss listener. The static sShowing flag is set
 * in onCreate and cleared in cancel and dismiss, so the caller can refuse to open a second dialog.
 * Focus tracking puts a field's earlier text back, with a shake, when the user leaves it holding
 * an invalid address.
 */
package com.pritario.smartwifi.stateview;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

public final class IpSettingDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener
{
	
    private Context context;
    
    private Button okButton;
    private Button cancelButton;
    private Button loadSystemButton;
    private Button loadCurrentButton;
    
    
    private View contentView;
       
    private CheckBox staticIpCheckBox;
    
    /**
     * The order matters: index i here matches config.addresses[i] in each loop, and StateView
     * writes addresses 0 to 4 to the settings keys in this same order.
     */
    private int[] fieldIds = { R.id.ip_address, 
    						   R.id.gateway, 
    						   R.id.netmask, 
    						   R.id.dns1, 
    						   R.id.dns2 
    						 };
    
    /**
     * Owned by the caller. onCreate overwrites it through load, and OK writes accepted fields into
     * it.
     */
    private StaticIpConfig config;
	
	/**
	 * Set only by cancel and never cleared.
	 */
	public boolean cancelled = false;
	// 1 when applied, 2 otherwise
	public int result = 2;

    /**
     * The field that last gained focus and its text at that moment. restoreText uses them to undo
     * an invalid edit.
     */
    private EditText focusedField;
    private String previousText;
	
    // the IpsettingDialog instance is or not. 
    public static boolean sShowing = false;
	

	/**
	 * 현재 dialog 가 나와 있는지 아닌지 
	 */
	public static boolean isOpen(){
		return sShowing;
	}
	
	
		
	public IpSettingDialog(Context context, StaticIpConfig config){
		super(context);
		
		this.context = context;
		this.config = config;
	}	
	

	/**
	 * The check runs before the fields are disabled, so a focused field holding invalid text is
	 * reverted instead of being left disabled with bad input.
	 */
	private void updateFieldsEnabled(){
		boolean enabled = staticIpCheckBox.isChecked();
		
		if(!enabled){
			restoreText(focusedField, previousText);
		}
		
		for(int i = 0; i < fieldIds.length; ++i){
			EditText editText = (EditText)contentView.findViewById(fieldIds[i]);
			editText.setEnabled(enabled);
		}
	}

	@Override
	public final void cancel(){
		// sShowing is cleared before super.cancel. result stays 2, so the dismiss listener writes
		// nothing.
		cancelled = true;		
		sShowing = false;
		super.cancel();
	}
	
	@Override
	public final void dismiss(){
		super.dismiss();
		// Cleared after super.dismiss, so a dismiss listener still sees the flag as set.
		sShowing = false;
	}
	
	private void restoreText(EditText editText, String text){
		// Text is restored only when the field's current content fails
		// StaticIpConfig.isValidAddress. Valid edits are kept, and a null field or null saved text
		// does nothing.
		if(editText != null && text != null && !StaticIpConfig.isValidAddress(editText.getText().toString())){
			editText.setText(text);
			
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
			editText.startAnimation(anim);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v){
		// Each field whose text fails validation keeps the address it had in config. result is set
		// before dismiss, because the dismiss listener reads it during that call.
		if(v == okButton){
			for(int i = 0; i < fieldIds.length; ++i){
				EditText editText = (EditText)contentView.findViewById(fieldIds[i]);
				String text = editText.getText().toString();
				// only valid addresses are kept
				if(i >= 0 && i < 5 && StaticIpConfig.isValidAddress(text)){
					config.addresses[i] = text;
				}
				
				config.useStaticIp = staticIpCheckBox.isChecked();
			}
			result = 1;
			dismiss();
		}
		else if(v == cancelButton){
			cancel();
		}
		else if(v == loadSystemButton){
			// A fresh config is loaded from the context, so the shared config is changed only if
			// OK is pressed later.
			StaticIpConfig systemConfig = new StaticIpConfig();
			systemConfig.load(context);
			
			for(int i = 0; i < fieldIds.length; ++i){
				((EditText)contentView.findViewById(fieldIds[i])).setText(systemConfig.addresses[i]);
				staticIpCheckBox.setChecked(systemConfig.useStaticIp);
				
				updateFieldsEnabled();
			}
		}
		else if(v == loadCurrentButton){
			// Fills the fields from the live DHCP addresses. The static flag comes from the
			// "wifi_use_static_ip" system setting, where a missing value counts as 0 (off).
			StaticIpConfig currentConfig = new StaticIpConfig();
			
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			ContentResolver contentResolver = context.getContentResolver();
			
			currentConfig.useStaticIp = Settings.System.getInt(contentResolver, "wifi_use_static_ip", 0) != 0;
						 
            currentConfig.addresses[0] = Formatter.formatIpAddress(dhcpInfo.ipAddress);
            currentConfig.addresses[1] = Formatter.formatIpAddress(dhcpInfo.gateway);
            currentConfig.addresses[2] = Formatter.formatIpAddress(dhcpInfo.netmask);
            currentConfig.addresses[3] = Formatter.formatIpAddress(dhcpInfo.dns1);
            currentConfig.addresses[4] = Formatter.formatIpAddress(dhcpInfo.dns2);
            
			for(int i = 0; i < fieldIds.length; ++i){
				((EditText)contentView.findViewById(fieldIds[i])).setText(currentConfig.addresses[i]);
				staticIpCheckBox.setChecked(currentConfig.useStaticIp);
				updateFieldsEnabled();
			}
		}
		else if(v == staticIpCheckBox){
			// The checkbox gets this listener in onCreate, so toggling it enables or disables the
			// five fields.
			updateFieldsEnabled();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState){
		// Set first so isOpen reports true for the whole time the dialog exists.
		sShowing = true;	
				
		LayoutInflater inflater = getLayoutInflater();
		contentView = inflater.inflate(R.layout.dialog_ip_setting, null);
		setContentView(contentView);
		setTitle(R.string.ip_address_setting);
		
		okButton = (Button)contentView.findViewById(R.id.button_ok);
		cancelButton = (Button)contentView.findViewById(R.id.button_cancel);
	    loadSystemButton = (Button)contentView.findViewById(R.id.button_load_system_ip);
	    loadCurrentButton = (Button)contentView.findViewById(R.id.button_load_current_ip);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		loadSystemButton.setOnClickListener(this);
		loadCurrentButton.setOnClickListener(this);

		// The shared config is refreshed from the system before its values fill the fields.
		config.load(context);	
		
		for(int i = 0; i < fieldIds.length; ++i){
			EditText editText = (EditText)contentView.findViewById(fieldIds[i]);
			editText.setText(config.addresses[i]);
			editText.setOnFocusChangeListener(this);
		}
		
		// The checkbox is assigned before updateFieldsEnabled runs, because that method reads it.
		staticIpCheckBox = (CheckBox)contentView.findViewById(R.id.use_static_ip);
		staticIpCheckBox.setOnClickListener(this);
		staticIpCheckBox.setChecked(config.useStaticIp);
		
		// Fields start disabled when the loaded config has the static flag off.
		updateFieldsEnabled();

		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus){
		// On focus loss, any invalid text is reverted. On focus gain, the field and its text are
		// recorded as the new restore point.
		if(!hasFocus){
			restoreText((EditText)v, previousText);
		}
		else{
			focusedField = (EditText)v;
			previousText = ((EditText)v).getText().toString();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event){
		// Back goes through this cancel, so cancelled and sShowing are updated before the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancel();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
