/*
 * Relays broadcast actions to SmartWifiService. REVIVE starts the service with a plain intent.
 * CHECK_LOCATION and AUTO_OFF start it carrying the same action, so its onStartCommand runs the
 * cell-location check or the Wi-Fi auto-off. Any other action does nothing.
 */
package com.pritario.smartwifi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritario.smartwifi.smartwifipro_googleplay.Logger;

public class BackgroundReceiver extends BroadcastReceiver {
	/**
	 * One handler instance is shared by every caller of launch.
	 */
	private static ActivityLaunchHandler handler = new ActivityLaunchHandler();
	static Context appContext;
	
	/**
	 * Stores the context in the static appContext and posts message 104 to the shared handler 700
	 * ms later.
	 */
	public static void launch(Context context) {
		BackgroundReceiver.appContext = context;
		handler.sendEmptyMessageDelayed(104, 700L);
	}

	@Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (action.equals("com.pritario.smartwifi.receive.REVIVE")) {
	    	Logger.logAssert(this, "SMARTWIFI_RECEIVER_REVIVE");
	    	context.startService(new Intent(context, SmartWifiService.class));
	    } else if (action.equals("com.pritario.smartwifi.receive.CHECK_LOCATION")) {
	    	Logger.logAssert(this, "SMARTWIFI_RECEIVER_CHECK_LOCATION");
	    	Intent serviceIntent = new Intent(context, SmartWifiService.class);
	    	serviceIntent.setAction("com.pritario.smartwifi.receive.CHECK_LOCATION");
	    	context.startService(serviceIntent);
	    } else if (action.equals("com.pritario.smartwifi.receive.AUTO_OFF")) {
	    	Logger.logAssert(this, "SMARTWIFI_RECEIVER_AUTO_OFF");
	    	Intent serviceIntent = new Intent(context, SmartWifiService.class);
	    	serviceIntent.setAction("com.pritario.smartwifi.receive.AUTO_OFF");
	    	context.startService(serviceIntent);
	    }
    }

}
