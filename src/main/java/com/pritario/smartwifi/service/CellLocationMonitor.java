/*
 * Switches Wi-Fi on or off as the phone moves between mobile cells, using the AutoOnItem list from
 * the WifiController. onCellLocationChanged installs any list queued by setItemList and ignores
 * repeats of the same cell. When connected, it may attach the new cell to the item whose BSSID
 * matches the current access point. With Wi-Fi on it starts a scan and hands the new cell to a
 * CellScanReceiver and a 10 s CellScanTimeoutHandler; with Wi-Fi off it calls handleCellChange at
 * once. handleCellChange checks lastCell and the new cell against the stored cells and then
 * advances lastCell, which is the state carried from one change to the next.
 */
package com.pritario.smartwifi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.AutoOnItem;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.MainActivity;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @see android.telephony.PhoneStateListener
 */
public final class CellLocationMonitor extends PhoneStateListener 
implements SmartWifiService.SmartWifiSeviceOperation {
	

	private AppPreferences preferences;
	private SmartWifiNotifier notifier;
	
	Context context;
	WifiController wifiHelper;
	private IntentFilter scanFilter;
	
	/**
	 * itemList is also the monitor that handleCellChange and setItemList lock; pendingList holds a
	 * list from setItemList until the next cell change swaps it in.
	 */
	List itemList;
	private List pendingList = null;

	/**
	 * While true, onCellLocationChanged ignores every cell change; it is set when a scan is
	 * started for a new cell.
	 */
	boolean scanning = false;
	
	/**
	 * Cell the last evaluation ended in, compared with each new cell; it is never null after
	 * construction.
	 */
	private AutoOnItem.CellIds lastCell;
	/**
	 * Phone type from TelephonyManager, or 0 when the service is missing; toCellIds needs it to
	 * read a CellLocation.
	 */
	private int phoneType;
	
    /**
     * These static fields serve only the debug test notification, which is always posted with id
     * 9999 so each one replaces the last.
     */
    private static NotificationManager notificationManager = null;
    private static PendingIntent notificationIntent;
    
    private static Notification notification = null; 
	
	
	///
	/// ===============================================================
	/// CONSTRUCTORS
	/// ===============================================================
	///
	
	
	public CellLocationMonitor(Context context, WifiController wifiHelper, SmartWifiNotifier notifier,
			AppPreferences preferences) {
		
		this.context = context;
		this.wifiHelper = wifiHelper;
		this.preferences = preferences;
		this.notifier= notifier;
		this.itemList = this.wifiHelper.getAutoOnItems();
		

		TelephonyManager telephonyManager = (TelephonyManager)
		this.context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneType = (telephonyManager != null) ? telephonyManager.getPhoneType() : 0;
		
		
		
		telephonyManager = (TelephonyManager)
		this.context.getSystemService(Context.TELEPHONY_SERVICE);
		lastCell = null; 
		if (telephonyManager != null) {
			lastCell = AutoOnItem.toCellIds(telephonyManager.getCellLocation(), 
					phoneType);
		}
		// A missing telephony service or an unreadable location falls back to cell (0,0), so
		// lastCell.matches can always be called.
		if (lastCell == null) {
			lastCell = new AutoOnItem.CellIds(0,0);
		}
		if (telephonyManager != null) {
			// Listening starts once the current cell is read.
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION);
		}
	}
    
	/**
	 * @param cellIds
	 * @param addCurrent
	 */
	public final void handleCellChange(AutoOnItem.CellIds cellIds, boolean addCurrent) {
		// Runs under the itemList lock. skipLast becomes true only when an auto-off is held back
		// because Wi-Fi is connected; lastCell then stays in the auto-off area, so a later change
		// can still trigger the switch-off.
		boolean skipLast = false;
		String itemName = null;
		synchronized (itemList) {
			String itemSsid;
			
			// Debug builds post an ongoing test notification that shows the old cell, the new cell
			// and the connection state.
			if (DeviceInfo.debuggable) {
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);     
	            Intent notificationIntent = new Intent(context, MainActivity.class);
	            CellLocationMonitor.notificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	            
	            String textTitle = "TEST";
	            String textToSend = "# " + lastCell + " => " + cellIds + " / " + wifiHelper.isConnected(); 
	
	            long now = System.currentTimeMillis();
	            notification = new Notification(R.drawable.pro_icon, textToSend, now);
	            notification.setLatestEventInfo(context, textTitle, textToSend, CellLocationMonitor.notificationIntent);            
	            notification.flags = Notification.FLAG_ONGOING_EVENT;        
	            
	            notificationManager.notify(9999, notification);
			}

							
			// With Wi-Fi on, only auto-off items are checked; with it off, only auto-on items are
			// checked.
			if (wifiHelper.isWifiEnabled()) {
				//auto off location present?
				boolean inLastCell = false;					
				boolean inNewCell = false;
				itemSsid = "";
				// Every stored cell of every auto-off item is compared with both cells; the name
				// and title kept are those of the last item matching the old cell.
				for (Iterator <AutoOnItem> i = itemList.iterator(); i.hasNext();) {
					AutoOnItem aoItem = i.next();

					if (aoItem.isAutoOff()) {
						ArrayList <AutoOnItem.CellIds> storedIds = aoItem.getCellIds();
						Iterator <AutoOnItem.CellIds> storedIdsIterator = storedIds.iterator();
						while (storedIdsIterator.hasNext()) {
							AutoOnItem.CellIds stored = storedIdsIterator.next();
							if (stored.matches(lastCell)) {
								inLastCell = true;
								itemSsid = aoItem.getTitle();
								itemName = aoItem.getName();
								
							}
							if (stored.matches(cellIds)) {
								inNewCell = true;
							}
						}						
					}
				}
				// Auto-off fires only on leaving an area. If lastCell A is stored on an auto-off
				// item and the new cell B is stored on none, Wi-Fi goes off with notification 8. A
				// move from A to another stored cell C leaves it on.
				if (inLastCell == true && inNewCell == false) {
					//auto off
					if (wifiHelper.isConnected() == false) {					
						wifiHelper.setWifiEnabled(false);
						// The item name is shown when set, otherwise its title.
						if (itemName != null) {
							notifier.showNotification(8, itemName);
						} else {
							notifier.showNotification(8, itemSsid);
						}
					}
					else {
						//do nothing, wifi is already connected - no auto off
						skipLast = true;	
					}								
				}
			} else {
				//auto on location present?
				boolean inLastCell = false;					
				boolean inNewCell = false;
				itemSsid = "";
				// Here the name and title come from the last auto-on item matching the new cell.
				for (Iterator <AutoOnItem> i = itemList.iterator(); i.hasNext();) {
					AutoOnItem aoItem = i.next();

					if (aoItem.isAutoOn()) {
						ArrayList <AutoOnItem.CellIds> storedIds = aoItem.getCellIds();
						Iterator <AutoOnItem.CellIds> storedIdsIterator = storedIds.iterator();
						while (storedIdsIterator.hasNext()) {
							AutoOnItem.CellIds stored = storedIdsIterator.next();
							if (stored.matches(lastCell)) {
								inLastCell = true;
							}
							if (stored.matches(cellIds)) {
								itemSsid = aoItem.getTitle();
								itemName = aoItem.getName();
								inNewCell = true;
							}
						}						
					}
				}
				// Auto-on fires only on entering an area: the new cell must be stored on an
				// auto-on item while lastCell is stored on none. A move between two stored cells
				// leaves Wi-Fi as it is.
				if (inLastCell == false && inNewCell == true) {
					//auto on
					wifiHelper.setWifiEnabled(true);
					if (itemName != null) {
						notifier.showNotification(7, itemName);
					} else {
						notifier.showNotification(7, itemSsid);
					}
				}
			}					
			if (skipLast == false) {
				lastCell = cellIds;            	
			}

			// Debug builds log every stored cell of every item.
			if (DeviceInfo.debuggable) {
				for (Iterator <AutoOnItem> i = itemList.iterator(); i.hasNext();) {
					AutoOnItem aoItem = i.next();
					ArrayList <AutoOnItem.CellIds> storedIds = aoItem.getCellIds();
					Iterator <AutoOnItem.CellIds> storedIdsIterator = storedIds.iterator();
					while (storedIdsIterator.hasNext()) {
						AutoOnItem.CellIds stored = storedIdsIterator.next();
						Logger.log(this, Logger.callerInfo(), aoItem.getId() + " : " + stored.cellId + " / " +  stored.areaCode + " - " + aoItem.getName());
					}
				}
			}
			// addCurrent means onCellLocationChanged added a cell to an item, so the items are
			// saved through the WifiController.
			if (addCurrent) {
				wifiHelper.saveAutoOnItems(context);
			}						
		}
	}

	
	
	///
	/// ===============================================================
	/// METHODS
	/// ===============================================================
	///
	

	/**
	 * @see android.telephony.PhoneStateListener#onCellLocationChanged(android.telephony.CellLocation)
	 */
	@Override
	public final synchronized void onCellLocationChanged(final CellLocation cellLocation) {
		// Nothing is done unless the auto-on preference is set, so a queued list also waits until
		// then.
		if (preferences.getAutoWifiOn()) {
			
			
			synchronized(itemList) {
				if (pendingList != null) {
					
					// The queued list replaces itemList and is also passed to the WifiController.
					itemList = pendingList;			

					wifiHelper.setAutoOnItems(itemList);
					
			        pendingList = null;
				}
			}
			


			// A null location, a scan in progress or an empty item list ends handling here, and
			// lastCell stays unchanged.
			if (cellLocation != null && scanning == false) {
				if (itemList != null && itemList.size() > 0) {
					AutoOnItem.CellIds cellIds;
					cellIds = AutoOnItem.toCellIds(cellLocation,
							phoneType);
					// toCellIds may return null for a location it cannot read, and such a location
					// is ignored.
					if (cellIds != null) {
						Logger.log(this, Logger.callerInfo(), "current location: " + cellIds);
						Logger.log(this, Logger.callerInfo(), "last location    : " + lastCell);

						// Only a real change of cell goes further, so repeated callbacks for the
						// same cell do nothing.
						if (lastCell.matches(cellIds) == false) {
							boolean addCurrent = false;
							
							// Debug builds play a sound and post the test notification; any
							// playback failure is swallowed, so it cannot stop the evaluation.
							if (DeviceInfo.debuggable) {
								MediaPlayer mediaPlayer = new MediaPlayer();
					            try {
					                mediaPlayer.setDataSource(context, 
					                		Uri.parse("android.resource://"+
					                				context.getPackageName()+"/" + R.raw.cell_location_changed));
					                mediaPlayer.setVolume(1.0F, 1.0F);
					                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					                mediaPlayer.prepare();
					                // The player frees itself when playback ends.
					                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					                	public void onCompletion(MediaPlayer player) {
					                		player.release();
					                	}
					                });
					                mediaPlayer.start();
					            } catch (IllegalArgumentException e) {
					            } catch (SecurityException e) {
					            } catch (IllegalStateException e) {
					            } catch (IOException e) {
					            }
					            
								notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);     
					            Intent notificationIntent = new Intent(context, MainActivity.class);
					            CellLocationMonitor.notificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					            
					            String textTitle = "TEST";
					            String textToSend = "> " + lastCell + " => " + cellIds + " / " + wifiHelper.isConnected(); 
					
					            long now = System.currentTimeMillis();
					            notification = new Notification(R.drawable.pro_icon, textToSend, now);
					            notification.setLatestEventInfo(context, textTitle, textToSend, CellLocationMonitor.notificationIntent);            
					            notification.flags = Notification.FLAG_ONGOING_EVENT;        
					            
					            notificationManager.notify(9999, notification);								
							}
							
							
							// While connected, the new cell is added to the first item that knows
							// the current BSSID, allows adding cells and lacks this cell. The loop
							// stops after one addition, and addCurrent records it for saving.
							if (wifiHelper.isWifiEnabled() && wifiHelper.isConnected()) {
								WifiInfo curInfo = wifiHelper.getConnectionInfo();
								
								
								if (curInfo != null) {
									String curBSSID = curInfo.getBSSID();
									if (curBSSID != null) {
										boolean found = false;
										for (Iterator <AutoOnItem> i = itemList.iterator(); i.hasNext();) {
											AutoOnItem aoItem = i.next();
											if (aoItem.hasBssid(curBSSID)) {
												if (aoItem.isAddCell()) {
													if (aoItem.containsCell(cellIds) == false) {
														//add current cell to the location of the connected wifi
														
														aoItem.addCell(cellIds);
														found = true;
														Logger.log(this, Logger.callerInfo(), "ADD LOCATION(conn): " + cellIds + " / " + aoItem.getName());
														break;
													}
												}									
											}							
										}
										if (found) {
											addCurrent = true;
										}
									}
									
								}
							}
							
							if (wifiHelper.isWifiEnabled()) {
								// evaluate the new cell once fresh scan results arrive, or after the 10 s timeout
					            Handler timeoutHandler = new CellScanTimeoutHandler(this, cellIds, addCurrent);
								
					            scanFilter = new IntentFilter();
					            scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

					            context.registerReceiver(new CellScanReceiver(this, timeoutHandler, addCurrent, cellIds), scanFilter);
								// scanning is set before the timeout is posted and the scan is
								// started, so further cell changes are ignored while it stays set.
								scanning = true;
					            timeoutHandler.sendEmptyMessageDelayed(0, 10000L);

					            wifiHelper.startScan(true);
							} else {
								// With Wi-Fi off no scan results can arrive, so the change is
								// evaluated at once.
								handleCellChange(cellIds, addCurrent);
							}
							super.onCellLocationChanged(cellLocation);
						}
					}
				}
			}
		}
	}


	/**
	 * The list is only queued: onCellLocationChanged installs it at the next cell change while
	 * auto-on is enabled, and a second call before then replaces the first.
	 */
	public final synchronized void setItemList(final List itemList) {
		synchronized(this.itemList) {
			this.pendingList = itemList;				
			
			Logger.log(this, Logger.callerInfo(), "################");
			
			// Debug builds log every stored cell of the queued list.
			if (DeviceInfo.debuggable) {
				
				for (Iterator <AutoOnItem> i = pendingList.iterator(); i.hasNext();) {
					AutoOnItem aoItem = i.next();
					ArrayList <AutoOnItem.CellIds> storedIds = aoItem.getCellIds();
					Iterator <AutoOnItem.CellIds> storedIdsIterator = storedIds.iterator();
					while (storedIdsIterator.hasNext()) {
						AutoOnItem.CellIds stored = storedIdsIterator.next();
						Logger.log(this, Logger.callerInfo(), "===> " + aoItem.getId() + " : " + stored.cellId + " / " +  stored.areaCode + " - " + aoItem.getName());
					}
				}
			}
		}
		
	}


	/**
	 * @see com.pritario.smartwifi.service.SmartWifiService.SmartWifiSeviceOperation#setEnabled(boolean)
	 */
	@Override
	public final void setEnabled(final boolean enabled) { /* do nothing */ }
}
