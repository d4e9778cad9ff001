/*
 * Shows a one-time snapshot of the current Wi-Fi link and its DHCP addresses in a dialog with a
 * single OK button. The constructor stores the WifiController, and onCreate reads from it once, so
 * the values do not update while the dialog stays open. When either the connection info or the
 * DHCP info is null, the layout's default texts are left in place.
 */
package com.pritario.smartwifi.stateview;

import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

public final class ConnectionInfoDialog extends Dialog implements View.OnClickListener
{
    
    private Context context;
    /**
     * Looked up in onCreate; onClick compares against it by identity.
     */
    private Button okButton;
    
    private WifiController wifiController;
    
    private View contentView;    
		
	/**
	 * Only stores references; nothing is read from the controller until the dialog is created.
	 */
	public ConnectionInfoDialog(Context context, WifiController wifiController) {
		super(context);
		this.wifiController = wifiController;		
		this.context = context;
	}	
	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v)
	{
		// OK is the only view given this listener, so any other view is ignored.
		if (v == okButton)
			dismiss();
	}

	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getLayoutInflater();
		contentView = inflater.inflate(R.layout.dialog_connection_info, null);
		setContentView(contentView);   
				
		setTitle(R.string.connection_info);
		
		okButton = (Button)contentView.findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		
		
		// Both values are read once here, and the fields below are filled only from this pair.
		WifiInfo wifiInfo = wifiController.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiController.getDhcpInfo();

        // The fields are filled only when both values are non-null. RSSI is joined with an empty
        // string because TextView.setText(int) would treat a bare int as a string resource id.
        // Each int IPv4 field from DhcpInfo goes through Formatter.formatIpAddress to become a
        // dotted string.
        if(wifiInfo != null && dhcpInfo != null){
		    ((TextView)contentView.findViewById(R.id.ssid)).setText( wifiInfo.getSSID() );
		    ((TextView)contentView.findViewById(R.id.bssid)).setText( wifiInfo.getBSSID() );		
		    ((TextView)contentView.findViewById(R.id.rssi)).setText(wifiInfo.getRssi() + "");
		    ((TextView)contentView.findViewById(R.id.speed)).setText(wifiInfo.getLinkSpeed() +  "Mbps");
		    ((TextView)contentView.findViewById(R.id.mac)).setText(wifiInfo.getMacAddress());
		    
		   
		    ((TextView)contentView.findViewById(R.id.ipaddress)).setText(Formatter.formatIpAddress(dhcpInfo.ipAddress));
		    ((TextView)contentView.findViewById(R.id.gateway)).setText(Formatter.formatIpAddress(dhcpInfo.gateway));
		    ((TextView)contentView.findViewById(R.id.netmask)).setText(Formatter.formatIpAddress(dhcpInfo.netmask));
		    ((TextView)contentView.findViewById(R.id.dns1)).setText(Formatter.formatIpAddress(dhcpInfo.dns1));
		    ((TextView)contentView.findViewById(R.id.dns2)).setText(Formatter.formatIpAddress(dhcpInfo.dns2));
        }

		// Called after the content view and every field have been set up.
		super.onCreate(savedInstanceState);
	}
}
