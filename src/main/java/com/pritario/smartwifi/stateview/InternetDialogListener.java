/*
 * Handles the three buttons of the dialog StateView shows when the internet stage is at STEP_5.
 * Neutral cancels the dialog. Negative removes the selected access point's saved networks and adds
 * that SSID as a filter. Positive opens DeviceInfo.internetCheckUrl in a browser. Every action
 * reads its collaborators through the package-visible fields of the StateView passed in.
 */
package com.pritario.smartwifi.stateview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.dialog.DialogClickListener;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

import java.util.List;

final class InternetDialogListener implements DialogClickListener {
	
	/**
	 * Supplies apManager, wifiController and context, which StateView sets up in initialize.
	 */
	final StateView stateView;
	
	InternetDialogListener(StateView stateView){
		this.stateView = stateView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		switch(id){
		
		case DialogInterface.BUTTON_NEUTRAL: {
			dialog.cancel();
			break;
		}
		
		// Nothing happens unless the selected entry has a saved configuration with a non-null
		// SSID.
		case DialogInterface.BUTTON_NEGATIVE:{
			AccessPoint entry = stateView.apManager.getSelectedEntry();
			
			String ssid;
			
			if( entry != null && entry.savedNetwork != null && 
				entry.savedNetwork.wifiConfig != null &&
				entry.savedNetwork.wifiConfig.SSID != null){
			
				ssid = entry.savedNetwork.wifiConfig.SSID;
				
				// Every saved network whose configured SSID equals the selected one is removed,
				// including duplicates. The comparison uses the stored SSID form as it is, while
				// the filter below is given the unquoted form from AccessPoint.unquoteSsid.
				for( SavedNetwork network : (List<SavedNetwork>) stateView.wifiController.getSavedNetworks(false) ){
					if( network.wifiConfig.SSID.equals(ssid) ){
						stateView.wifiController.removeNetwork( network.wifiConfig.networkId );
					}
				}		
				// The configuration is saved once after all the removals, before the filter is
				// added.
				stateView.wifiController.saveConfiguration();		
				stateView.wifiController.addFilter(new FilteringItem( AccessPoint.unquoteSsid(ssid) ) );
				
	        	AgentConfig.trackEvent("internetbtn", "filtering", "click");
			}
			break;
		}
		
		case DialogInterface.BUTTON_POSITIVE :
			// An ACTION_VIEW intent with this URL is started from the StateView's context.
			String url = DeviceInfo.internetCheckUrl; 
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));					
			stateView.context.startActivity(i);
			AgentConfig.trackEvent("internetbtn", "open_browser", "click");		
			break;		
		}
	}
}
