/*
 * Serves bound clients by forwarding each CallStub call to the owning SmartWifiService's
 * components. Auto-on items go to the cell listener, filtering items to the filtering manager and
 * settings to the service preferences, and broadcastOperation switches every entry of operations.
 * registerCallback and unregisterCallback only log, and no callback is kept.
 */
package com.pritario.smartwifi.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;

import java.util.Iterator;

/**
 * Binder stub handed to clients that bind with the ICall action.
 */
final class ServiceBinder extends CallStub {
	final SmartWifiService service;
	
	ServiceBinder(SmartWifiService service) {
		this.service = service;
	}

	@Override
	public final int setCellLocation(int mcc, int cid) {
		// Only mcc 9990 acts: it takes the telephony GSM cell location, sets its LAC to 100 and
		// its cid to the given value, and passes it to the cell listener as a cell change. Other
		// values do nothing, and the result is always 0.
		switch (mcc) {
			case 9990: {
			    TelephonyManager telephonyManager = 
			        (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
			    GsmCellLocation cell = (GsmCellLocation)telephonyManager.getCellLocation();
				cell.setLacAndCid(100, cid);
				service.cellListener.onCellLocationChanged(cell);
				break;
			}
		}
		return 0;
	}
	
	@Override
	public final String getGreeting(int id) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		String greeting = null;
		// Returns "Hi~" for id 1 and null for any other id.
		switch (id) {
			case 1:
				greeting = "Hi~";
				break;
			default:
				greeting = null;
				break;
		}
		return greeting;
	}

	@Override
    public final void applyAutoOnItems(AutoOnItemListParcelableContainer container) {
	    service.cellListener.setItemList(container.getItems());
    }

	@Override
    public final void applyFilteringItems(FilteringItemListParcelableContainer container) {
		service.filteringManager.updateItems(container.getItems());
    }

	@Override
	public final void registerCallback(ICallback cb) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		if (cb != null) {
			Logger.log(this, Logger.callerInfo(), "register callback");
		}
	}

	@Override
	public final void setIntSetting(String key, int val) {
		// The notification is cancelled only when the stored mode differs from lastNotiMode, and
		// it is shown again with id 10 whenever Wi-Fi is on. lastNotiMode is updated last, so the
		// next call compares against this mode. Unknown keys are ignored.
		if (key.equals("AppNotiMode")) {
			service.preferences.setAppNotiMode(val);
			if (service.lastNotiMode != service.preferences.getAppNotiMode()) {
				service.notifier.cancelNotification();
			}
			if (service.wifiHelper.isWifiEnabled()) {
				service.notifier.showNotification(10, null);
			}
			service.lastNotiMode = service.preferences.getAppNotiMode();
		} else if (key.equals("AutoWifiOff_1.7.0")) {
			service.preferences.setAutoWifiOff(val);
		}
	}

	@Override
	public final void setBooleanSetting(String key, boolean val) {
		if (key.equals("Licensed")) {
			service.preferences.setLicensed(val);
		} else if (key.equals("AutoDisconnect")) {
			service.preferences.setAutoDisconnect(val);
		} else if (key.equals("AutoRun")) {
			service.preferences.setAutoRun(val);
		} else if (key.equals("NetworkAlarm")) {
			service.preferences.setNetworkAlarm(val);
		}
	}

	@Override
	public final void broadcastOperation(boolean enable) {
		// Each operation gets setEnabled in the order onCreate added it.
		for (Iterator i = this.service.operations.iterator(); i.hasNext();) {
			SmartWifiService.SmartWifiSeviceOperation op = (SmartWifiService.SmartWifiSeviceOperation)i.next();
			op.setEnabled(enable);
		}
    }
	
	@Override
	public final void unregisterCallback(ICallback cb) {
		Logger.log(this, Logger.callerInfo(), "[" + Logger.callerInfo() + "] called");
		if (cb != null) {
			Logger.log(this, Logger.callerInfo(), "unregister callback");
		}
	}

}
