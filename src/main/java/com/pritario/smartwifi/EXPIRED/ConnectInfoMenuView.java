/*
 * Menu page that shows a text dump of the current Wi-Fi connection and its DHCP settings. The
 * constructor sets the page's look and creates its own WifiController and a TextView. show
 * registers as a listener and writes the text once, and hide unregisters; the inherited shown flag
 * keeps the two paired.
 */
package com.pritario.smartwifi.EXPIRED;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.menuview.AbstractMenuView;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

public class ConnectInfoMenuView extends AbstractMenuView implements ProfileListener {

	private WifiController wifiController;
	/*-- wi-fi info --*/
	private TextView infoView;

	
	public ConnectInfoMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inherited appearance fields take this page's menu_3 selectors, a transparent background
		// and the localized title.
		this.previousSelector = R.drawable.menu_3_previous_selector;
		this.nextSelector = R.drawable.menu_3_next_selector;
		this.titleSelector = R.drawable.menu_3_title_selector;
		this.backgroundColor = R.color.color_transparent;
		this.title = context.getString(R.string.connect_info);
		this.wifiController = new WifiController(context);
		this.infoView = new TextView(context);
		addView(this.infoView);
		
	}

	@Override
	public final void hide() {
		if(shown) {
			// Undoes the addListener from show; the shown check keeps a second hide from removing
			// twice.
			wifiController.removeListener(this);
			
			shown = false;
		}
	}

	@Override
	public final void show() {
		// The shown flag makes repeated show calls no-ops, so the listener is added only once per
		// show/hide pair.
		if(!shown) {
			wifiController.addListener(this);
			
			// The text is filled only here; the empty callbacks never refresh it while shown.
			WifiInfo info = wifiController.getConnectionInfo();
			DhcpInfo dhcpInfo = wifiController.getDhcpInfo();
			
			/*-- show wifi & dhcp info --*/
			infoView.setText("SSID: " + info.getSSID() + "\n");
			infoView.append("BSSID: " + info.getBSSID() + "\n");
			infoView.append("MAC: " + info.getMacAddress() + "\n");
			infoView.append("RSSI: " + info.getRssi() + "\n");
			infoView.append("Speed: " + info.getLinkSpeed() + "\n");
			infoView.append("\n");
			// Formatter.formatIpAddress turns each int address from DhcpInfo into dotted-quad
			// text.
			infoView.append("IpAddress: " + Formatter.formatIpAddress(dhcpInfo.ipAddress) + "\n");
			infoView.append("ServerIp: " + Formatter.formatIpAddress(dhcpInfo.serverAddress) + "\n");
			infoView.append("Gateway: " + Formatter.formatIpAddress(dhcpInfo.gateway) + "\n");
			infoView.append("Netmask: " + Formatter.formatIpAddress(dhcpInfo.netmask) + "\n");
			infoView.append("DNS1: " + Formatter.formatIpAddress(dhcpInfo.dns1) + "\n");
			infoView.append("DNS2: " + Formatter.formatIpAddress(dhcpInfo.dns2) + "\n");
			// Lease duration is printed as the raw number, and as the last line it gets no
			// newline.
			infoView.append("lease: " + dhcpInfo.leaseDuration);
			
			shown = true;
		}
	}

	@Override
	public final void onConfigsChanged(List configs) {

	}

	@Override
	public final void onLevelChanged(int state) {

	}

	@Override
	public final void onFilteringChanged() {

	}
	
	@Override
	public final void onWifiEvent(int event) {
		
	}
	
	@Override
	public final void onScanEvent(int id) {
		
	}
	

}
