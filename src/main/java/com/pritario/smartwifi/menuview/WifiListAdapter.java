/*
 * Renders each SavedNetwork in a list as a row showing its SSID, a security icon and label, and
 * its IP mode. getView reuses a recycled row when it is given one and otherwise inflates
 * ap_list_row, then fills it from the entry at that position. The list passed to the constructor
 * is both the ArrayAdapter's data and the list getView reads.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import java.util.List;

public final class WifiListAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	/**
	 * The same list handed to the ArrayAdapter superclass; getView reads entries from it by
	 * position.
	 */
	private List           entries;
	private Context        context;
	private WifiIcons      icons;

	public WifiListAdapter(Context context, List entries, WifiIcons icons) {
		super(context, R.layout.ap_list_row, entries);
		
		this.entries = entries;
		this.context = context;
		this.icons = icons;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View layout, ViewGroup parent) {
		// A recycled row keeps the texts of its previous entry. Anything not set below, such as
		// summary for an unknown IP mode or the whole row for a null entry, stays as it was.
		if (layout == null) {
			layout = inflater.inflate(R.layout.ap_list_row, null);
		}
		
		SavedNetwork entry = (SavedNetwork)entries.get(position);
		
		if (entry != null) {
			TextView title = (TextView)layout.findViewById(R.id.my_title);
			ImageView securityImage = (ImageView)layout.findViewById(R.id.security_image);
			TextView securityText = (TextView)layout.findViewById(R.id.text_security);
			TextView summary = (TextView)layout.findViewById(R.id.my_summary);
			
			// The code from AccessPoint.getSecurity picks the entry in smallBorderedIcons and, in
			// the switch below, the label. Codes other than 0, 3, 4 and 5 show Unknown.
			securityImage.setImageBitmap((Bitmap) icons.smallBorderedIcons.get(AccessPoint.getSecurity(entry.wifiConfig)));
			
			// set security type
			switch (AccessPoint.getSecurity(entry.wifiConfig)) {
			case 0:
				securityText.setText("WPA");
				break;
			case 3:
				securityText.setText("WEP");
				break;
			case 4:
				securityText.setText("EAP");
				break;
			case 5:
				securityText.setText("Open");
				break;
			default:
				securityText.setText("Unknown");
				break;
			}
			
			// set IP mode
			switch (entry.getIpAssignment()) {
			case 0:
				summary.setVisibility(View.VISIBLE);
				summary.setText("DHCP");
				break;
			case 1:
				summary.setVisibility(View.VISIBLE);
				summary.setText("Static IP: " + entry.getIpAddress());
				break;
			default:
				break;
			}
			
			// set ssid
			if (title != null) {
				title.setText(AccessPoint.unquoteSsid(entry.wifiConfig.SSID));
			}
			
			title.setSelected(true);
		}
		
		return layout;
	}
}
