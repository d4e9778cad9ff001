/*
 * Keeps the access-point entries in step with Wi-Fi scans, saved networks and the current
 * selection. Between onResume and onPause it listens to the WifiController. Scan, filter and
 * resume events rebuild the list in onScanResults, which reuses matching entries, creates new ones
 * through the factory's newInstance, marks vanished ones stale in previousEntries and rebinds
 * saved networks. selectEntry owns the selection and tells each ApSelectionListener when it
 * changes, while Wi-Fi events clear it, reselect it or store DHCP addresses.
 */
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

  public WifiApManager(Context context, WifiController wifiController , AppPreferences settings, AccessPoint entryFactory)
  {
	  this.context=context;
    this.settings = settings;
    this.entryFactory = entryFactory;
    this.wifiController = wifiController;
  }

  private void selectEntry(AccessPoint entry)
  {
    // Listeners hear only a change of identity; reselecting the same entry just toggles its
    // selected flag off and on.
    boolean changed = false;
    if (this.selectedEntry != null)
      this.selectedEntry.setSelected(false);
    if (this.selectedEntry != entry)
      changed = true;
    this.selectedEntry = entry;
    if (this.selectedEntry != null)
      this.selectedEntry.setSelected(true);
    if (changed)
    {
      ApSelectionListener listener;
      // Each pass assigns listener in the body and the update clause then notifies it, so every
      // listener gets the call.
      for (Iterator i=this.listeners.iterator(); i.hasNext(); listener.onSelectionChanged(this.selectedEntry))
        listener = (ApSelectionListener)i.next();
    }
  }

/**
 * On scan results.
 *
 * @param scanResults The result list.
 */
private void onScanResults(List scanResults)
  {
	ScanResult scanResult;
	AccessPoint entry;
	AccessPoint newEntry;
    boolean useNewEntry = false;
    List newEntries = new ArrayList();
    // Read once per rebuild, so a change takes effect at the next scan or filtering event.
    boolean showAdhoc = this.settings.getShowAdhoc();
    for (Iterator i=scanResults.iterator(); i.hasNext(); )
    {
      scanResult = (ScanResult)i.next();
      // Ad-hoc networks are dropped unless the preference shows them.
      if((!showAdhoc) && (AccessPoint.isAdhoc(scanResult)))
    	  continue;
      useNewEntry = true;
      for (Iterator j=this.entries.iterator(); j.hasNext(); )
      {
        entry = (AccessPoint)j.next();
        if (entry.matches(scanResult))
        {
          entry.update(scanResult);
          newEntries.add(entry);
          // Removing the match keeps it from pairing with a second scan result and leaves only
          // unseen entries behind; the break must follow, since advancing the iterator after
          // remove would throw ConcurrentModificationException.
          this.entries.remove(entry);
          useNewEntry = false;
          break;
        }
      }
      if (useNewEntry)
      {
        newEntry = this.entryFactory.newInstance();
        newEntry.init(scanResult);
        newEntries.add(newEntry);
      }
    }
    // A selection left over from an earlier scan moves to the fresh entry matching its scan
    // result.
    if ((this.selectedEntry != null) && (this.selectedEntry.stale))
      for (Iterator i=newEntries.iterator(); i.hasNext(); )
      {
        newEntry = (AccessPoint)i.next();
        if (newEntry.matches(this.selectedEntry.scanResult))
        {
          selectEntry(newEntry);
          break;
        }
      }
    // Example: entries A and B with a scan of A and C give entries A and C, and B becomes the only
    // stale previous entry.
    this.previousEntries = this.entries;
    for (Iterator i=this.previousEntries.iterator(); i.hasNext(); )
      ((AccessPoint)i.next()).markStale();
    this.entries = newEntries;
    // Saved networks are rebound on every rebuild so new entries get their configs.
    bindConfigs(this.wifiController.getSavedNetworks(false));
    if (this.firstUpdate)
    {
      this.firstUpdate = false;
      // Only the first rebuild after onResume or event 2 picks the connected network; later
      // rebuilds keep the current selection.
      selectEntry(findCurrentEntry());
    }
  }

  /**
   * Bind configs.
   *
   * @param savedNetworks The saved networks list.
   */
  private void bindConfigs(List savedNetworks)
  {
    AccessPoint entry;
	SavedNetwork savedNetwork;
	this.configs = savedNetworks;
    for (Iterator i=this.entries.iterator(); i.hasNext(); )
      ((AccessPoint)i.next()).setSavedNetwork(null);
    for (Iterator i=this.configs.iterator(); i.hasNext(); )
    {
      savedNetwork = (SavedNetwork)i.next();
      for (Iterator j=this.entries.iterator(); j.hasNext(); )
      {
        entry = (AccessPoint)j.next();
        if (entry.matchesConfig(savedNetwork))
          entry.setSavedNetwork(savedNetwork);
      }
    }
  }

  private AccessPoint findCurrentEntry()
  {
    WifiInfo wifiInfo = this.wifiController.getConnectionInfo();
    AccessPoint entry = null;
    if (wifiInfo != null)
    {
      String ssid = wifiInfo.getSSID();
      if (ssid != null)
      {
        Iterator i=this.entries.iterator();
        while (i.hasNext())
        {
          entry = (AccessPoint)i.next();
          // The match is by BSSID; the SSID is only checked for null, and no match returns null.
          if (entry.scanResult.BSSID.equals(wifiInfo.getBSSID()))
            return entry;
        }
        entry = null;
      }
    }
    return entry;
  }

  public final void onResume()
  {
    this.firstUpdate = true;
    // Configs are bound before listening, and cached scan results are replayed so the list fills
    // without waiting for a new scan.
    bindConfigs(this.wifiController.getSavedNetworks(false));
    wifiController.addListener(this);
    if (wifiController.hasScanResults())
      onScanResults(wifiController.getScanResults());
  }

  public final void onWifiEvent(int event)
  {
    switch (event)
    {
    case 2:
      this.firstUpdate = true;
      break;
    case 3:
      // Event 3 stales every current entry and clears the selection.
      this.previousEntries = this.entries;
      this.entries = new ArrayList();
      Iterator iterator = this.previousEntries.iterator();
      while (iterator.hasNext())
        ((AccessPoint)iterator.next()).markStale();
      selectEntry(null);
      break;
    case 4:
      // Event 4 drops every list without marking entries stale.
      this.entries = new ArrayList();
      this.previousEntries = new ArrayList();
      this.configs = new ArrayList();
      selectEntry(null);
      break;
    case 5:
    case 6:
    case 7:
    case 8:
      AccessPoint currentEntry = findCurrentEntry();
      // Keeps the current selection when no entry matches the connection.
      selectEntry(currentEntry == null ? this.selectedEntry : currentEntry);
      break;
    case 10:
      selectEntry(null);
      break;
    case 13:
    case 16:
      AccessPoint connectedEntry = findCurrentEntry();
      DhcpInfo dhcpInfo = this.wifiController.getDhcpInfo();
      // DHCP addresses go into the connected entry's saved network unless its priority is 2;
      // priority becomes 1 only after updateNetwork.
      if ((connectedEntry != null) && (connectedEntry.savedNetwork != null) && (dhcpInfo != null) && (connectedEntry.savedNetwork.priority != 2))
      {
        SavedNetwork savedNetwork = connectedEntry.savedNetwork;
        String ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        String gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
        String netmask = Formatter.formatIpAddress(dhcpInfo.netmask);
        String dns1 = Formatter.formatIpAddress(dhcpInfo.dns1);
        String dns2 = Formatter.formatIpAddress(dhcpInfo.dns2);
        savedNetwork.setAddresses(ipAddress, gateway, netmask, dns1, dns2);
        this.wifiController.updateNetwork(connectedEntry.savedNetwork);
        connectedEntry.savedNetwork.priority = 1;
      }
      break;
    default:
      break;
    }
  }

  public final void addListener(ApSelectionListener listener)
  {
    this.listeners.add(listener);
    // A new listener is told the current selection at once, which may be null.
    listener.onSelectionChanged(this.selectedEntry);
  }

  public final void onConfigsChanged(List savedNetworks)
  {
    bindConfigs(savedNetworks);
  }

  public final boolean connectTo(AccessPoint entry, boolean saved)
  {
	  SavedNetwork savedNetwork=entry.savedNetwork;
	  // The entry is selected before connecting; an entry without a saved network passes null, and
	  // the result is always true.
	  selectEntry(entry);
	  wifiController.connect(savedNetwork,entry.scanResult.BSSID,saved);
	  return true;
  }

  public final void onPause()
  {
    wifiController.removeListener(this);
  }

  public final void onScanEvent(int event)
  {
    switch (event)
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

  public final void onLevelChanged(int level)
  {
  }

  public final void onFilteringChanged()
  {
    // Rebuilds from the controller's current scan results so a changed filter such as showAdhoc
    // applies without a new scan.
    onScanResults(wifiController.getScanResults());
  }

  public final List getEntries()
  {
    // Callers get a copy, while getPreviousEntries hands out the list the manager holds.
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
