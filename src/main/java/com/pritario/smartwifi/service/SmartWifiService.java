/*
 * Background service whose onCreate builds the Wi-Fi components on one shared WifiController and
 * one ServicePreferences. It lists them in operations so ServiceBinder.broadcastOperation can
 * toggle them together. Clients binding with the ICall action name get a ServiceBinder, and any
 * other intent gets null. onStartCommand acts on the CHECK_LOCATION and AUTO_OFF intents forwarded
 * by BackgroundReceiver. onCreate schedules repeating REVIVE and CHECK_LOCATION broadcasts, and
 * onDestroy and onUnbind each send a REVIVE broadcast.
 */
package com.pritario.smartwifi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.log.AppUtils;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

import java.util.ArrayList;

/**
 * Owns the Wi-Fi components, keeps them in operations for broadcastOperation, and schedules its own
 * revive and location alarms.
 */
public class SmartWifiService extends Service {
	/**
	 * An operation of the service that broadcastOperation switches on and off.
	 */
	public interface SmartWifiSeviceOperation {
		void setEnabled(boolean enabled);
	}

	ServicePreferences preferences;
	WifiController wifiHelper;
	/**
	 * Holds the mode last applied, which ServiceBinder.setIntSetting compares with the newly
	 * stored mode to decide whether to cancel the notification.
	 */
	int lastNotiMode;
	ArrayList operations = new ArrayList();
	/**
	 * One binder instance is returned to every client that binds with the ICall action.
	 */
	private final CallStub binder = new ServiceBinder(this);
	private AutoOffScheduler autooff;
	private DefaultApSetup apSetupHelper;
	SmartWifiNotifier notifier;
	private BroadcastReceiver screenReceiver;
	private IntentFilter screenFilter;
	FilteringManager filteringManager;
	private WifiScanManager wifiScanHelper;
	private WifiAutoConnector autoConn;
	CellLocationMonitor cellListener;
	private TelephonyManager telephonyManager;
	private WifiMonitor wifiMonitor;
	private PowerManager powerManager;

	/**
	 * This override and those of startService, stopService and unbindService only log before
	 * calling the platform method.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		return super.bindService(service, conn, flags);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null intent, or any action other than ICall's class name, gets null, which refuses the
		// bind.
		if (intent == null)
			return null;

		if (ICall.class.getName().equals(intent.getAction())) {
			Logger.log(this, Logger.callerInfo(), ICall.class.getName()
					+ " = " + intent.getAction());
			return binder;
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.setTag("Smart WiFi Service");
		Logger.configure(DeviceInfo.verbose, DeviceInfo.verbose, Logger.levelFilter);
		// Preferences and the WifiController come first because every component built below takes
		// wifiHelper and most take preferences.
		preferences = new ServicePreferences(this);
		// Seeds lastNotiMode so the first AppNotiMode change has a baseline to compare with.
		lastNotiMode = preferences.getAppNotiMode();
		wifiHelper = new WifiController(this);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		notifier = new SmartWifiNotifier(this, wifiHelper, preferences);
		filteringManager = new FilteringManager(this, wifiHelper);
		wifiScanHelper = new WifiScanManager(this, wifiHelper, preferences);
		wifiHelper.onResume();
		WifiController.initialize();
		autooff = new AutoOffScheduler(this, preferences, wifiHelper, notifier);
		autoConn = new WifiAutoConnector(this, preferences, wifiHelper, notifier);
		cellListener = new CellLocationMonitor(this, wifiHelper, notifier, preferences);
		apSetupHelper = new DefaultApSetup(this, wifiHelper);
		wifiMonitor = new WifiMonitor(this, wifiHelper);
		// broadcastOperation calls setEnabled in this order. Every entry must implement
		// SmartWifiService.SmartWifiSeviceOperation, because ServiceBinder casts each one.
		operations.add(autooff);
		operations.add(autoConn);
		operations.add(cellListener);
		operations.add(apSetupHelper);
		operations.add(wifiMonitor);
		operations.add(notifier);
		operations.add(filteringManager);
		operations.add(wifiScanHelper);
		//screen state change receiver
		screenReceiver = new ServiceScreenReceiver(this);
		// A failed registration is ignored, so the service still runs without screen on/off
		// handling.
		try {
			screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, screenFilter);
		} catch(Exception e) {
		}
		//revive the service every 10 minutes and check the cell location every minute.
		AppUtils.cancelBroadcast(SmartWifiService.this, "com.pritario.smartwifi.receive.REVIVE", BackgroundReceiver.class);
		AppUtils.cancelBroadcast(SmartWifiService.this, "com.pritario.smartwifi.receive.CHECK_LOCATION", BackgroundReceiver.class);
		// Each alarm was cancelled just above before being scheduled again. Both start at the
		// current elapsedRealtime: REVIVE repeats every 1000*60*10 = 600000 ms and CHECK_LOCATION
		// every 1000*60*1 = 60000 ms.
		AppUtils.scheduleRepeatingBroadcast(SmartWifiService.this, "com.pritario.smartwifi.receive.REVIVE", SystemClock.elapsedRealtime(), 1000*60*10, BackgroundReceiver.class);
		AppUtils.scheduleRepeatingBroadcast(SmartWifiService.this, "com.pritario.smartwifi.receive.CHECK_LOCATION", SystemClock.elapsedRealtime(), 1000*60*1, BackgroundReceiver.class);
		Logger.verbose(this, Logger.callerInfo(), "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(screenReceiver);
			unregisterReceiver(wifiScanHelper.screenReceiver);
		} catch(Exception e) {
		}
		wifiHelper.onDestroy();
		// Broadcasts REVIVE, the action BackgroundReceiver answers by starting this service again.
		sendBroadcast(new Intent("com.pritario.smartwifi.receive.REVIVE"));
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
	    if (intent != null) {
	        com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, intent.getAction());
    	    String action = intent.getAction();
    	    if (action != null) {
    	    	if (action.equals("com.pritario.smartwifi.receive.CHECK_LOCATION")) {
    		    	// The cell check runs only while the screen is off, while AUTO_OFF runs
    		    	// whatever the screen state.
    		    	if (!powerManager.isScreenOn()) {
	    		    	cellListener.onCellLocationChanged(telephonyManager.getCellLocation());
	    		    	com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "called onCellLocationChanged()");
    		    	}
    	    	} else if (action.equals("com.pritario.smartwifi.receive.AUTO_OFF")) {
    	    		autooff.turnOffWifi();
    	    	}
    	    }
    	}
		// Returns whatever the base Service returns, with START_FLAG_REDELIVERY added to the flags
		// it receives.
		return super.onStartCommand(intent, flags | START_FLAG_REDELIVERY, startId);
    }

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		// Every unbind also broadcasts REVIVE, as onDestroy does.
		sendBroadcast(new Intent("com.pritario.smartwifi.receive.REVIVE"));
		return super.onUnbind(intent);
	}

	@Override
	public ComponentName startService(Intent service) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent name) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		return super.stopService(name);
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		super.unbindService(conn);
	}

}
