/*
 * Keeps two lists that outlive the process: a shared access point list and a short connection log.
 * It also sends report requests once a server check has passed. The constructor restores both
 * lists from app-private files by Java deserialization, falling back to empty lists, and the save
 * methods write each list back whole. Every request path goes through isServerAvailable, which
 * performs one CHECK request per instance and keeps a failure for good. While resumed, the object
 * is a wifi listener, and on event 13 it reports the selected access point through a background
 * ConnectThread unless that BSSID is already in the connection log.
 */
package com.pritario.smartwifi.geo;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pritario.common.wifi.WifiController;
import com.pritario.common.wifi.ProfileListener;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public final class ApConnectionManager implements ProfileListener, Lifecycle {
    static final byte[] aesKey;
    private Context context;
    private ConnectivityManager connectivityManager;
    private WifiController wifiController;
    private WifiApManager wifiApManager;
    private AppPreferences settings;
    private AddressLookup addressLookup;
    /**
     * Entries are ApInfo objects, and lookups and de-duplication compare their bssid with
     * case-sensitive equals.
     */
    private ArrayList sharedAps;
    /**
     * Set after the first CHECK request whatever its outcome, so the check runs at most once per
     * instance.
     */
    private boolean serverChecked;
    /**
     * Starts true and turns false only when the CHECK request fails. Nothing shown resets it, so
     * later requests are refused until a new instance is built.
     */
    private boolean serversValid;
    /**
     * Holds BssidRecord entries, oldest first, capped at three by addConnectionLog, and written to
     * .conn_log.dat by saveConnectionLog.
     */
    ArrayList connectionLog;

    static {
        byte[] key = new byte[16];
        key[0] = 1;
        key[1] = 9;
        key[2] = 14;
        key[3] = 16;
        key[4] = 21;
        key[5] = 29;
        key[6] = 9;
        key[7] = 12;
        key[8] = 13;
        key[9] = 15;
        key[10] = 37;
        key[11] = 38;
        key[12] = 14;
        key[13] = 25;
        key[14] = 29;
        key[15] = 32;
        aesKey = key;
    }

    /**
     * A failure while opening or reading either file is logged and leaves that list empty rather
     * than aborting construction. This covers a missing file on first run and a stored class that
     * no longer matches.
     */
    public ApConnectionManager(Context context, AppPreferences settings, WifiController wifiController, WifiApManager wifiApManager, AddressLookup addressLookup) {
        this.sharedAps = new ArrayList();
        this.serverChecked = false;
        this.serversValid = true;
        this.connectionLog = new ArrayList();
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiController = wifiController;
        this.wifiApManager = wifiApManager;
        this.settings = settings;
        this.addressLookup = addressLookup;
        ArrayList loadedList = null;
        try (FileInputStream fileInputStream = this.context.openFileInput(".conn_log.dat")) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            loadedList = (ArrayList)objectInputStream.readObject();
            objectInputStream.close();
            Logger.log("ExampleAgent", Logger.callerInfo(), ".conn_log.dat is loaded from / " + loadedList, false);
        } catch (Exception exception) {
            Logger.error("ExampleAgent", Logger.callerInfo(), "exception / create new sessionlist", false);
            exception.printStackTrace();
        }
        ArrayList logList = loadedList;
        if (loadedList == null) {
            logList = new ArrayList();
        }
        this.connectionLog = logList;
        // Reset so that a failed read of the second file cannot reuse the list read from the
        // first.
        loadedList = null;
        try (FileInputStream fileInputStream = this.context.openFileInput("shared_aplist.dat")) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            loadedList = (ArrayList)objectInputStream.readObject();
            objectInputStream.close();
            Logger.log("ExampleAgent", Logger.callerInfo(), "shared_aplist.dat is loaded from / " + loadedList, false);
        } catch (Exception exception) {
            Logger.error("ExampleAgent", Logger.callerInfo(), "exception / create new sessionlist", false);
            exception.printStackTrace();
        }
        ArrayList apList = loadedList;
        if (loadedList == null) {
            apList = new ArrayList();
        }
        this.sharedAps = apList;
    }

    // Adds a BSSID to the connection log, keeping only the three most recent entries.
    void addConnectionLog(String bssid) {
        // A null BSSID is ignored, and no check for a BSSID already present is made here. Example:
        // with A, B, C logged, adding D appends it and then drops index 0, leaving B, C, D.
        if (bssid != null) {
            this.connectionLog.add(new BssidRecord(bssid));
            if (this.connectionLog.size() > 3) {
                this.connectionLog.remove(0);
            }
        }
    }

    /**
     * Returns true only when no earlier check has failed and a network is connected. The first
     * call made with a connection also sends the CHECK request and requires HTTP 200. Example: on
     * a first connected call with status 500, it returns false and sets serversValid to false, so
     * every later call logs an error and returns false even with a network. On a first call with
     * 200 it returns true, and later calls depend only on isNetworkConnected. With no network,
     * nothing is checked and the check stays pending.
     */
    private boolean isServerAvailable() {
        boolean available = false;
        if (!this.serversValid) {
            Logger.error(this, Logger.callerInfo(), "all servers are checked as invalid.", true);
        } else if (this.isNetworkConnected()) {
            if (!this.serverChecked) {
                HttpResponse httpResponse = new ReportClient(this.settings).sendEntityRequest("CHECK", "smartwifipro_googleplay", Endpoints.getProtocolVersion());
                this.serverChecked = true;
                boolean statusOk = false;
                if (httpResponse != null && httpResponse.getStatusLine() != null) {
                    statusOk = httpResponse.getStatusLine().getStatusCode() == 200;
                }
                if (!statusOk) {
                    Logger.error(this, Logger.callerInfo(), "All Servers are invalid.", true);
                    this.serversValid = false;
                    return available;
                }
            }
            available = true;
        } else {
            Logger.warn(this, Logger.callerInfo(), "no available networks.", true);
        }
        return available;
    }

    /**
     * Sends on the calling thread. Returns null when the server gate fails, the reporter is null,
     * the reporter yields no request, the client returns null or the send throws; otherwise it
     * wraps the response.
     */
    public final ApiResponse sendRequest(WifiReporter wifiReporter) {
        ApiResponse apiResponse = null;
        if (this.isServerAvailable() && wifiReporter != null) {
            HttpRequest httpRequest = wifiReporter.getRequest();
            if (httpRequest != null) {
                ReportClient reportClient = new ReportClient(this.settings);
                try {
                    HttpResponse httpResponse = reportClient.sendRequest(httpRequest);
                    if (httpResponse != null) {
                        apiResponse = new ApiResponse(httpResponse);
                    }
                } catch (Exception exception) {
                    Logger.error(this, Logger.callerInfo(), "Exception", true);
                    exception.printStackTrace();
                    Logger.log(this, Logger.callerInfo(), "return " + null, true);
                }
            }
        }
        return apiResponse;
    }

    /**
     * Linear scan that returns the first entry whose bssid equals the argument exactly. Entries
     * with a null bssid never match, and a null argument returns null.
     */
    public final ApInfo findSharedAp(String bssid) {
        if (bssid != null) {
            for (ApInfo apInfo : (ArrayList<ApInfo>) this.sharedAps) {
                if (apInfo.bssid == null || !bssid.equals(apInfo.bssid)) continue;
                return apInfo;
            }
        }
        return null;
    }

    @Override
    public final void onResume() {
        // Registers for wifi events and starts address lookup with the stored GPS allowance;
        // onPause undoes both.
        this.wifiController.addListener(this);
        this.addressLookup.start(this.settings.getAllowGps());
    }

    @Override
    public final void onWifiEvent(int state) {
        switch (state) {
            default: {
                return;
            }
            // Only state 13 with a selected entry of security 5 is handled; every other state is
            // ignored.
            case 13: {
                AccessPoint accessPoint = this.wifiApManager.getSelectedEntry();
                if (accessPoint == null || accessPoint.getSecurity() != 5) return;
                String bssid = accessPoint.scanResult.BSSID;
                if (bssid == null) return;
                // Reports the selected access point only if its BSSID is not in the connection log yet.
                Iterator iterator = this.connectionLog.iterator();
                while (iterator.hasNext()) {
                    BssidRecord record = (BssidRecord) iterator.next();
                    if (record.bssid != null && bssid.equals(record.bssid)) return;
                }
                Logger.debug(this, Logger.callerInfo(), "donkey");
                // The reporter is stamped with the current time and sent on a background thread.
                // If the server gate fails, startRequest returns false, which is ignored here, so
                // the event is dropped.
                WifiReporter wifiReporter = this.createReporter();
                wifiReporter.buildInform(accessPoint, System.currentTimeMillis());
                this.startRequest(wifiReporter, new ConnectCallback(this, accessPoint));
                return;
            }
        }
    }

    public final void addSharedAp(AccessPoint accessPoint) {
        // Ignores null input and BSSIDs already in the list, then writes the whole list to disk
        // right away.
        if (accessPoint != null && accessPoint.scanResult != null && accessPoint.scanResult.BSSID != null && this.findSharedAp(accessPoint.scanResult.BSSID) == null) {
            this.sharedAps.add(new ApInfo(accessPoint.scanResult.SSID, accessPoint.scanResult.BSSID, accessPoint.getSecurity()));
            this.saveSharedAps();
        }
    }

    /**
     * Appends each incoming entry whose BSSID is not already present. Appended entries join
     * sharedAps, so a BSSID repeated within the incoming list is also added only once. Entries
     * with a null bssid never count as present and are always appended. The merged list stays in
     * memory until saveSharedAps runs.
     */
    public final void mergeSharedAps(ArrayList list) {
        if (list != null) {
            for (ApInfo apInfo : (ArrayList<ApInfo>) list) {
                Iterator iterator = this.sharedAps.iterator();
                boolean exists = false;
                while (iterator.hasNext()) {
                    ApInfo existing = (ApInfo)iterator.next();
                    if (existing.bssid == null || apInfo.bssid == null || !existing.bssid.equals(apInfo.bssid)) continue;
                    exists = true;
                }
                if (exists) continue;
                this.sharedAps.add(apInfo);
            }
        }
    }

    @Override
    public final void onConfigsChanged(List list) {
    }

    public final void setUseWifiDonkey(boolean enabled) {
        // Ties the GPS allowance to the same flag. The comparison runs before setAllowGps so that
        // it sees the old value. Example: with GPS allowed and enabled false, lookup is stopped
        // and restarted with false. When the value is unchanged, the running lookup is left alone.
        this.settings.setUseWifiDonkey(enabled);
        if (this.settings.getAllowGps() != enabled) {
            this.addressLookup.stop();
            this.addressLookup.start(enabled);
        }
        this.settings.setAllowGps(enabled);
    }

    public final boolean startRequest(WifiReporter wifiReporter, ResultCallback resultCallback) {
        // Returns true as soon as the thread is started, not when the request finishes;
        // resultCallback is handed to that thread.
        if (this.isServerAvailable() && wifiReporter != null) {
            new ConnectThread(this, wifiReporter, resultCallback).start();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Besides undoing onResume, schedules message 100 on a new ConnectHandler bound to this
        // object, delivered after 3000 ms.
        this.wifiController.removeListener(this);
        this.addressLookup.stop();
        new ConnectHandler(this).sendEmptyMessageDelayed(100, 3000);
    }

    public final void saveConnectionLog() {
        // Overwrites .conn_log.dat with the serialized log in private mode. Failures are logged
        // and swallowed, so callers get no signal.
        try (FileOutputStream fileOutputStream = this.context.openFileOutput(".conn_log.dat", Context.MODE_PRIVATE)) {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(this.connectionLog);
            objectOutputStream.close();
            Logger.log("ExampleAgent", Logger.callerInfo(), ".conn_log.dat is saved to", false);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Logger.error("ExampleAgent", Logger.callerInfo(), "exception", false);
        }
    }

    public final void saveSharedAps() {
        // Same write pattern as saveConnectionLog, for shared_aplist.dat; addSharedAp calls it
        // after each addition.
        try (FileOutputStream fileOutputStream = this.context.openFileOutput("shared_aplist.dat", Context.MODE_PRIVATE)) {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(this.sharedAps);
            objectOutputStream.close();
            Logger.log("ExampleAgent", Logger.callerInfo(), "shared_aplist.dat" + " is saved to", false);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Logger.error("ExampleAgent", Logger.callerInfo(), "exception", false);
        }
    }

    public final int getSharedApCount() {
        return this.sharedAps.size();
    }

    @Override
    public final void onScanEvent(int event) {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onLevelChanged(int level) {
    }

    @Override
    public final void onFilteringChanged() {
    }

    public final boolean hasSharedAps() {
        // True only when the list is non-empty and the use flag in preferences is on; an empty
        // list gives false regardless of the flag.
        if (this.sharedAps.size() > 0 && this.settings.getUseWifiDonkey()) {
            return true;
        }
        return false;
    }

    public final boolean getUseWifiDonkey() {
        return this.settings.getUseWifiDonkey();
    }

    public final ArrayList getSharedAps() {
        // Returns the field itself, so changes made by callers alter this object's list and what
        // the next save writes.
        return this.sharedAps;
    }

    public final boolean isNetworkConnected() {
        // Requires a connectivity service and an active network that reports connected; no active
        // network counts as not connected.
        if (this.connectivityManager != null && this.connectivityManager.getActiveNetworkInfo() != null && this.connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    public final WifiReporter createReporter() {
        // Without an address lookup the reporter gets no location.
        return new WifiReporter(this.context, this.wifiController, this.addressLookup != null ? this.addressLookup.getLastLocation() : null);
    }
}
