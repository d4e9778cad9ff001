package com.pritario.smartwifi.accesspoint;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.format.Formatter;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the access point list in step with scans, links saved networks and tracks the one selected
 * entry.
 */
public final class WifiApManager
  implements ProfileListener, Lifecycle
{

  /** The entries. */
  private List entries = new ArrayList();

  /** The previous entries. */
  private List previousEntries = new ArrayList();

  /** The selected entry. */
  private AccessPoint selectedEntry = null;

  /** The first update. */
  private boolean firstUpdate = true;

  /** The listeners. */
  private ArrayList listeners = new ArrayList();

  /** The config. */
  private List configs = new ArrayList();

  /** The wifi controller. */
  private WifiController wifiController;

  /** The settings. */
  private AppPreferences settings;

  /** The entry factory. */
  private AccessPoint entryFactory;
  
  /** The context. */
  private Context context;

  public WifiApManager(Context paramContext, WifiController wifiController , AppPreferences paramAppPreferences, AccessPoint paramAccessPoint)
  {
	  this.context=paramContext;
    this.settings = paramAppPreferences;
    this.entryFactory = paramAccessPoint;
    this.wifiController = wifiController;
  }

  /**
   * The old entry is always cleared and the new one set, but listeners hear only when the entry
   * object differs.
   */
  private void selectEntry(AccessPoint paramAccessPoint)
  {
    boolean changed = false;
    if (this.selectedEntry != null)
      this.selectedEntry.setSelected(false);
    if (this.selectedEntry != paramAccessPoint)
      changed = true;
    this.selectedEntry = paramAccessPoint;
    if (this.selectedEntry != null)
      this.selectedEntry.setSelected(true);
    if (changed)
    {
      ApSelectionListener mApSelectionListener;
      // The update clause runs after the body's assignment, so each listener is called once with
      // the new selection.
      for (Iterator i=this.listeners.iterator(); i.hasNext(); mApSelectionListener.onSelectionChanged(this.selectedEntry))
        mApSelectionListener = (ApSelectionListener)i.next();
    }
  }

/**
 * On scan results.
 *
 * @param paramList The result list.
 */
private void onScanResults(List paramList)
  {
	ScanResult localScanResult;
	AccessPoint localAccessPoint;
	AccessPoint newEntry;
    boolean useNewEntry = false;
    List localList = new ArrayList();
    boolean showSpecials = this.settings.getShowAdhoc();
    for (Iterator i=paramList.iterator(); i.hasNext(); )
    {
      localScanResult = (ScanResult)i.next();
      // Special networks are dropped unless the preference shows them.
      if((!showSpecials) && (AccessPoint.isSpecial(localScanResult)))
    	  continue;
      useNewEntry = true;
      for (Iterator j=this.entries.iterator(); j.hasNext(); )
      {
        localAccessPoint = (AccessPoint)j.next();
        // A matched entry moves to the new list, so each old entry pairs with at most one result.
        // The immediate break keeps the iterator from touching the list after the remove.
        if (localAccessPoint.matches(localScanResult))
        {
          localAccessPoint.update(localScanResult);
          localList.add(localAccessPoint);
          this.entries.remove(localAccessPoint);
          useNewEntry = false;
          break;
        }
      }
      if (useNewEntry)
      {
        newEntry = this.entryFactory.newInstance();
        newEntry.init(localScanResult);
        localList.add(newEntry);
      }
    }
    // A stale selection is moved to the fresh entry matching its old scan result, if any.
    if ((this.selectedEntry != null) && (this.selectedEntry.stale))
      for (Iterator i=localList.iterator(); i.hasNext(); )
      {
        newEntry = (AccessPoint)i.next();
        if (newEntry.matches(this.selectedEntry.scanResult))
        {
          selectEntry(newEntry);
          break;
        }
      }
    // Old entries left unmatched become previousEntries and are marked stale so they can fade out.
    this.previousEntries = this.entries;
    for (Iterator i=this.previousEntries.iterator(); i.hasNext(); )
      ((AccessPoint)i.next()).markStale();
    this.entries = localList;
    // Saved networks are rebound after the swap so they attach to the new entries.
    bindConfigs(this.wifiController.getSavedNetworks(false));
    // Only the first result set after start, or after event 2, selects the connected network.
    if (this.firstUpdate)
    {
      this.firstUpdate = false;
      selectEntry(findCurrentEntry());
    }
  }

  /**
   * Bind configs.
   *
   * @param paramList The saved networks list.
   */
  private void bindConfigs(List paramList)
  {
    AccessPoint localAccessPoint;
	SavedNetwork localSavedNetwork;
	// Every entry is cleared first; when several configs match one entry, the last one in the list
	// wins.
	this.configs = paramList;
    for (Iterator i=this.entries.iterator(); i.hasNext(); )
      ((AccessPoint)i.next()).setSavedNetwork(null);
    for (Iterator i=this.configs.iterator(); i.hasNext(); )
    {
      localSavedNetwork = (SavedNetwork)i.next();
      for (Iterator j=this.entries.iterator(); j.hasNext(); )
      {
        localAccessPoint = (AccessPoint)j.next();
        if (localAccessPoint.matchesConfig(localSavedNetwork))
          localAccessPoint.setSavedNetwork(localSavedNetwork);
      }
    }
  }

  private AccessPoint findCurrentEntry()
  {
    WifiInfo localWifiInfo = this.wifiController.getConnectionInfo();
    AccessPoint localAccessPoint = null;
    if (localWifiInfo != null)
    {
      String ssid = localWifiInfo.getSSID();
      if (ssid != null)
      {
        Iterator i=this.entries.iterator();
        while (i.hasNext())
        {
          localAccessPoint = (AccessPoint)i.next();
          // Matching uses the BSSID; the SSID is only checked for null.
          if (localAccessPoint.scanResult.BSSID.equals(localWifiInfo.getBSSID()))
            return localAccessPoint;
        }
        localAccessPoint = null;
      }
    }
    return localAccessPoint;
  }

  /**
   * Resets firstUpdate and binds configs before listening, then handles any cached results at
   * once.
   */
  public final void onResume()
  {
    this.firstUpdate = true;
    bindConfigs(this.wifiController.getSavedNetworks(false));
    wifiController.addListener(this);
    if (wifiController.hasScanResults())
      onScanResults(wifiController.getScanResults());
  }

  public final void onWifiEvent(int paramInt)
  {
    switch (paramInt)
    {
    case 2:
      this.firstUpdate = true;
      break;
    // Old entries go to previousEntries marked stale, and the selection is cleared.
    case 3:
      this.previousEntries = this.entries;
      this.entries = new ArrayList();
      Iterator localIterator = this.previousEntries.iterator();
      while (localIterator.hasNext())
        ((AccessPoint)localIterator.next()).markStale();
      selectEntry(null);
      break;
    case 4:
      // Unlike case 3, the old entries are dropped without being marked stale.
      this.entries = new ArrayList();
      this.previousEntries = new ArrayList();
      this.configs = new ArrayList();
      selectEntry(null);
      break;
    case 5:
    case 6:
    case 7:
    case 8:
      // Keeps the current selection when the connected network is not in the list.
      AccessPoint localAccessPoint = findCurrentEntry();
      selectEntry(localAccessPoint == null ? this.selectedEntry : localAccessPoint);
      break;
    case 10:
      selectEntry(null);
      break;
    case 13:
    case 16:
      AccessPoint localAccessPoint2 = findCurrentEntry();
      DhcpInfo localDhcpInfo2 = this.wifiController.getDhcpInfo();
      // Runs only when the connected entry is saved, DHCP info exists and priority is not 2;
      // priority is set to 1 after the update call.
      if ((localAccessPoint2 != null) && (localAccessPoint2.savedNetwork != null) && (localDhcpInfo2 != null) && (localAccessPoint2.savedNetwork.priority != 2))
      {
        SavedNetwork localSavedNetwork2 = localAccessPoint2.savedNetwork;
        String str3 = Formatter.formatIpAddress(localDhcpInfo2.ipAddress);
        String str4 = Formatter.formatIpAddress(localDhcpInfo2.gateway);
        String str5 = Formatter.formatIpAddress(localDhcpInfo2.netmask);
        String str6 = Formatter.formatIpAddress(localDhcpInfo2.dns1);
        String str7 = Formatter.formatIpAddress(localDhcpInfo2.dns2);
        localSavedNetwork2.setCredentials(str3, str4, str5, str6, str7);
        this.wifiController.updateNetwork(localAccessPoint2.savedNetwork);
        localAccessPoint2.savedNetwork.priority = 1;
      }
      break;
    default:
      break;
    }
  }

  /**
   * The new listener is told the current selection at once, which may be null.
   */
  public final void addListener(ApSelectionListener listener)
  {
    this.listeners.add(listener);
    listener.onSelectionChanged(this.selectedEntry);
  }

  public final void onConfigsChanged(List paramList)
  {
    bindConfigs(paramList);
  }

  /**
   * Selects before connecting and always returns true; savedNetwork may be null for an unsaved
   * network.
   */
  public final boolean connectTo(AccessPoint param, boolean saved)
  {
	  SavedNetwork localSavedNetwork=param.savedNetwork;
	  selectEntry(param);
	  wifiController.connect(localSavedNetwork,param.scanResult.BSSID,saved);
	  return true;
  }

  public final void onPause()
  {
    wifiController.removeListener(this);
  }

  public final void onScanEvent(int paramInt)
  {
    switch (paramInt)
    {
    case 102:
    	onScanResults(wifiController.getScanResults());
    	break;
    default:
    	break;
    }
  }

  public final void onDestroy()
  {
  }

  public final void onLevelChanged(int paramInt)
  {
  }

  public final void onFilteringChanged()
  {
    onScanResults(wifiController.getScanResults());
  }

  /**
   * A copy, so callers cannot change entries; getPreviousEntries returns the live list.
   */
  public final List getEntries()
  {
    return new ArrayList(this.entries);
  }

  public final List getPreviousEntries()
  {
    return this.previousEntries;
  }

  public final AccessPoint getSelectedEntry()
  {
    return this.selectedEntry;
  }

  public final void removeListener(ApSelectionListener listener)
  {
    this.listeners.remove(listener);
  }
}
