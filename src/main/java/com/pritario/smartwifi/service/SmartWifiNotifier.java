/*
 * Turns wifi events from a WifiController into status-bar notifications and, through SoundHandler,
 * into alert sounds. onWifiEvent maps event codes to message ids for showNotification, which
 * builds a Notification for each id and posts it under the single NOTIFICATION_ID, so a new
 * notification replaces the previous one. lastMessageId remembers the previous message so that
 * some ids are skipped after certain others, and currentState drops repeats of the same event
 * among 10, 13, 14 and 16. The constructor registers the object as a listener, so events arrive as
 * soon as it exists.
 */
package com.pritario.smartwifi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.PowerManager;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.MainActivity;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

public final class SmartWifiNotifier implements ProfileListener, SmartWifiService.SmartWifiSeviceOperation
{
	private static final int LATEST_STATE_INITIAL = 0;
	
	//Notifier 메시지 var
	public static int NOTIFICATION_ID = 4097;
	/**
	 * Set at the end of every showNotification call that is not cut short by an early return;
	 * cancelNotification resets it to 0.
	 */
	private int lastMessageId = 0;
	
	//Instance 변수
	Context context;
	AppPreferences settings;
	WifiController wifiStateSource;
	PowerManager powerManager;
	/**
	 * Read by SoundHandler before it plays; setEnabled changes it, and the constructor starts it
	 * as true.
	 */
	boolean soundEnabled = false;
	/**
	 * Last of the events 10, 13, 14 or 16 that was handled. It starts at 0, which matches none of
	 * them, so the first such event always passes.
	 */
	private int currentState;
	private NotificationManager notificationManager;
	private Notification notification;
	private String appName;
	private PendingIntent pendingIntent;
	/**
	 * Created here with Handler's no-argument constructor, so it uses the Looper of the thread
	 * that builds this notifier.
	 */
	private SoundHandler soundHandler;
    
	/** Constructor */
	public SmartWifiNotifier(Context appContext, WifiController wifiController, AppPreferences preferences) {
		
		notificationManager = null;
		notification = null;
		soundEnabled = true;
		soundHandler = new SoundHandler(this);
		currentState = LATEST_STATE_INITIAL;
		
		this.context = appContext;
		settings = preferences;
		wifiStateSource = wifiController;
		
		powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		Intent mainIntent = new Intent(this.context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(this.context, 0, mainIntent, 0);
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		appName = this.context.getString(R.string.pro_app_name);
		// From here on this object receives onWifiEvent calls.
		wifiStateSource.addListener(this);
	}
	
	/** 현재 등록된 notification을 notificationManager에서 취소한다*/
	public final void cancelNotification() {
		notificationManager.cancel(NOTIFICATION_ID);
		// Nothing is shown now, so the next message is no repeat.
		lastMessageId = 0;
	}

	/** WifiController 객체로 부터 event 메시지를 전달 받아 showNotification을 호출한다*/
	@Override
	public final void onWifiEvent(int eventType) {
		
		// Events 1 to 4 only post notifications; the second switch finds no case for them.
		switch (eventType)
		 {
		 case 1:
		 case 2:
			 showNotification(1, null);
			 break;
		 case 3:
		 case 4:
	  		 showNotification(9, null);
			 break;
		 default:
			 break;
		 }
	        
	        switch(eventType)
	        {
	        case 10:
	        case 13:
	        case 14:
	        case 16:
	            // 같은 상태가 반복되면 무시하고, 새 상태면 아래 처리로 이어진다
	            if(currentState != eventType)
	                currentState = eventType;
	            else
	                return;
	        // Reached by fall-through for a new state of 10, 13, 14 or 16, and directly for every
	        // other code. The nested switch acts only on those four codes.
	        default:
	            switch(eventType)
	            {
	            case 10:
	                showNotification(2, null);
	                soundHandler.playDisconnectedSound();
	                break;
	            case 13:
	                String connectedSsid;
	                WifiInfo connectedInfo = wifiStateSource.getConnectionInfo();
	                if(connectedInfo == null)
	                    connectedSsid = null;
	                else
	                    connectedSsid = connectedInfo.getSSID();
	                soundHandler.playConnectedSound();
	                showNotification(11, connectedSsid);
	                // If message 11 is shown, it leaves lastMessageId at 11, so the check against
	                // 9 in case 5 does not block this second call. Both messages share
	                // NOTIFICATION_ID, so message 5 is the one left showing.
	                showNotification(5, connectedSsid);
	                break;
	            case 14:
	            case 16:
	                String noInternetSsid;
	                WifiInfo noInternetInfo = wifiStateSource.getConnectionInfo();
	                if(noInternetInfo == null)
	                    noInternetSsid = null;
	                else
	                    noInternetSsid = noInternetInfo.getSSID();
	                // With auto-disconnect on, there is no sound and no notification, but
	                // currentState was already updated, so a repeat of this event is still
	                // ignored.
	                if(settings.getAutoDisconnect())
	                    break;
	                soundHandler.playFailedSound();
	                showNotification(11, noInternetSsid);
	                showNotification(6, noInternetSsid);
	                break;
	            }
	        }
	}
	        

	/** Notifier Message 별로 message type과 message 내용을 결정한다*/
	public final void showNotification(int messageId, String messageName) {
    	// Mode 0 returns before lastMessageId is updated, so the repeat checks then still see the
    	// last message posted under an earlier mode.
    	if(settings.getAppNotiMode() == 0)
    		return; // disable Application Notification
    	
    	boolean ongoing = false;
    	
    	if(settings.getAppNotiMode() == 2 || settings.getAppNotiMode() == 3)
    		ongoing = true;   	
    	// Clears any earlier object, so the notify step below runs only for a message built in
    	// this call.
    	if(notification != null)
    		notification = null;

    	switch(messageId) 
    	{
    	case 1:
    	case 10:
    		// When the last message was 7 or 10 this returns early, leaving lastMessageId
    		// unchanged.
    		if(lastMessageId == 7 || lastMessageId == 10)
    			return; // do nothing
    	
    		notification = new Notification(R.drawable.pro_icon, context.getString(R.string.just_oneclick_smartwifi), System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, appName, context.getString(R.string.just_one_click), pendingIntent);
    		break;
    		
    	case 2:
    		if(lastMessageId == 3 || lastMessageId == 2 || !wifiStateSource.isWifiEnabled())
    			return; // do nothing
    		
    		notification = new Notification(R.drawable.pro_icon, context.getString(R.string.just_oneclick_smartwifi), System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, appName, context.getString(R.string.just_one_click), pendingIntent);
    		break;
    	
    	case 3:
    		notification = new Notification(R.drawable.pro_icon, context.getString(R.string.inaccessible_internet), System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, appName, context.getString(R.string.inaccessible_internet), pendingIntent);
    		break;
    	
    	case 4:
    		notification = new Notification(R.drawable.pro_icon, context.getString(R.string.msg_auto_wifi_off), System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, appName, context.getString(R.string.msg_auto_wifi_off), pendingIntent);
    		break;
    	
    	case 5:
    	case 6:
    		if(lastMessageId == 9 || !wifiStateSource.isWifiEnabled())
    			return; // do nothing
    		
    		String textGuide;
    		if(messageId == 5)
    			textGuide = context.getString(R.string.avail_internet);
    		else
    			textGuide = context.getString(R.string.unavail_internet);

    		// The leading newline is part of both the ticker and the body text, and messageName,
    		// the SSID passed from onWifiEvent, is the title and may be null.
    		String text = "\n" + textGuide;
    		notification = new Notification(R.drawable.pro_icon, text, System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, messageName, text, pendingIntent);
    		break;
    		
    	case 7:
    	case 8:
    		String title;
    		if(messageId == 7) { // Arrived to smart auto apps
    			title = String.format(context.getString(R.string.auto_on_arrived), messageName);
    			title += "\n" + context.getString(R.string.auto_on_turnon_wifi);  
    		}
    		else {
    			title = String.format(context.getString(R.string.auto_on_leaved), messageName);
    			title += "\n" + context.getString(R.string.auto_on_turnoff_wifi);
    		}
    		notification = new Notification(R.drawable.pro_icon, title, System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, appName, title, pendingIntent);
    		break;
    		
    	case 9:
    		if(lastMessageId == 8 || lastMessageId == 4)
    			return; // do nothing
    		  		
    		// Message 9 removes the notification instead of building one. cancelNotification
    		// zeroes lastMessageId, but it is set to 9 at the end, which blocks messages 5, 6 and
    		// 11 until another id is recorded.
    		cancelNotification();
    		break;
    		
    	case 11:
    		if(lastMessageId == 9 || !wifiStateSource.isWifiEnabled())
    			return; // do nothing
    		
    		title = context.getString(R.string.connected_xxx, messageName);
    		notification = new Notification(R.drawable.pro_icon, title, System.currentTimeMillis());
    		notification.setLatestEventInfo(this.context, messageName, title, pendingIntent);
    		break;
    		
    	default:
    	}

		if (notification != null) {
			// In modes 2 and 3 the flags become FLAG_ONGOING_EVENT alone; otherwise they stay as
			// the Notification has them.
			notification.flags = ongoing ? Notification.FLAG_ONGOING_EVENT : notification.flags;
			notificationManager.notify(NOTIFICATION_ID, notification);
		}

		// Also reached for ids with no case, which show nothing but still count as the last
		// message.
		lastMessageId = messageId;
    }
	
	@Override
	public final void onConfigsChanged(List list)
	{
	}
	@Override
	public final void setEnabled(boolean enable)
	{
        // Only SoundHandler reads this flag, so disabling it stops sounds but not notifications.
        soundEnabled = enable;
	}
	@Override
	public final void onScanEvent(int event)
	{
	}
	@Override
	public final void onLevelChanged(int state)
	{
	}
	@Override
	public final void onFilteringChanged()
	{
	}

	
}
