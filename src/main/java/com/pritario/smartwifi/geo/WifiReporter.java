/*
 * Turns access point, connection, device and location data into text packs and wraps each pack in
 * an AES-encrypted HTTP request for the reporting server. Each public build method puts a
 * "[common]" section first, then its own sections of "key: value" lines, and ends the pack with
 * "\n\0". It passes the pack to buildEncryptedRequest, whose HTTP method names the message type,
 * and adds headers such as Bssid. On success the request is stored in a field that getRequest
 * returns, so callers build first and then fetch. A failed build returns false and leaves any
 * earlier request in place.
 */
package com.pritario.smartwifi.geo;

import android.content.Context;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.service.ApEntry;
import com.pritario.smartwifi.service.ApLocation;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

/**
 * Builds AES-encrypted requests for the reporting server from access point,
 * connection and location data.
 */
public final class WifiReporter extends Endpoints {
    /**
     * Fallback source of connection and DHCP data, used only when wifiController is null.
     */
    private WifiManager wifiManager = null;
    
    /**
     * Preferred source of connection and DHCP data; may be null, in which case wifiManager is
     * asked instead.
     */
    private WifiController wifiController = null;

    /**
     * User location written into the "[location]" section by buildCommonSection; if null, that
     * section is left out.
     */
    private Location location = null;

    /**
     * Last successfully built request; each build method overwrites it only on success.
     */
    private HttpRequest request = null;
    
    private TreeMap pendingAps = null;

    private Context context;

    /**
     * Takes the WifiManager from the context up front, so buildApSection has a fallback even when
     * wifiController is null.
     */
    public WifiReporter(Context context, WifiController wifiController, Location location) {
        this.context = context;
       
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.wifiController = wifiController;
        this.location = location;
    }

    /**
     * Writes an "[apinfo]" section for one access point: scan fields always, then link data if
     * connection is set, DHCP data if dhcpInformation is set, and a captive line only when captive
     * is non-null. It ends with a blank line that separates it from the next section.
     */
    private String buildApSection(AccessPoint ap, boolean connection, boolean dhcpInformation, Boolean captive, long scantime) {
        String section = "[apinfo]\n";
        section += "bssid: " + ap.scanResult.BSSID + "\n";
        section += "ssid: " + ap.scanResult.SSID + "\n";
        section += "frequency: " + ap.scanResult.frequency + "\n";
        section += "security: " + ap.getSecurity() + "\n";
        section += "level: " + ap.scanResult.level + "\n";
        // A scantime of 0 means unknown, so the line is dropped; buildRequest and buildResult pass
        // 0 and never send it.
        section += ((scantime != 0) ? ("scantime: " + scantime + "\n") : "");

        // Connection info is fetched even when connection is false; its fields are only written
        // when connection is true and the info is non-null.
        WifiInfo wifiInfo = (this.wifiController != null) ? this.wifiController.getConnectionInfo()
        		: this.wifiManager.getConnectionInfo();
        		
        if (connection && wifiInfo != null) {
            section += "linkspeed: " + wifiInfo.getLinkSpeed() + "\n";
            section += "rssi: " + wifiInfo.getRssi() + "\n";
        }

        // Same source choice as above; a null DhcpInfo drops the whole DHCP block, staticip and
        // lease included.
        DhcpInfo dhcpInfo = (this.wifiController != null) ? this.wifiController.getDhcpInfo() : this.wifiManager
                .getDhcpInfo();
        if (dhcpInformation && (dhcpInfo != null)) {
            section += "ipaddress: " + Formatter.formatIpAddress(dhcpInfo.ipAddress) + "\n";
            section += "gateway: " + Formatter.formatIpAddress(dhcpInfo.gateway) + "\n";
            section += "netmask: " + Formatter.formatIpAddress(dhcpInfo.netmask) + "\n";
            section += "dns1: " + Formatter.formatIpAddress(dhcpInfo.dns1) + "\n";
            section += "dns2: " + Formatter.formatIpAddress(dhcpInfo.dns2) + "\n";
            // staticip is true only when a saved network exists and its getIpAssignment() returns
            // 1; an unsaved network reports false.
            boolean staticip = (ap.savedNetwork != null && ap.savedNetwork.getIpAssignment() == 1);
            section += "staticip: " + staticip + "\n";
            section += "lease: " + dhcpInfo.leaseDuration + "\n";
        }

        // Boolean rather than boolean, so null can leave the line out. buildInform and
        // buildProvide pass false, which writes "captive: false".
        if (captive != null) {
            section += "captive: " + captive + "\n";
        }

        section += "\n";

        return section;
    }

    /**
     * Writes the "[common]" device and app identity, and, when userLocation is true and a location
     * is set, a "[location]" section. The final "\n" leaves a blank line before the next section.
     */
    private String buildCommonSection(boolean userLocation) {
        String section = "[common]\n";
        section += "devid: " + DeviceInfo.deviceId + "\n";
        // Taken fresh on each call, so two packs built at different moments carry different
        // devtime values.
        section += "devtime: " + System.currentTimeMillis() + "\n";
        section += "appid: smartwifipro_googleplay\n";
        section += "appversion: " + DeviceInfo.versionName + "\n";
        section += "platform: " + "android" + "\n";
        section += "platformversion: " + DeviceInfo.osVersion + "\n";

        section += "networkcode: " + DeviceInfo.simOperator + "\n";
        section += "networkcountry: " + DeviceInfo.networkCountry + "\n";

        if (userLocation && (this.location != null)) {
            Location userLoc = this.location;

            section += "\n";
            section += "[location]\n";
            section += "latitude: " + userLoc.getLatitude() + "\n";
            section += "longitude: " + userLoc.getLongitude() + "\n";
            section += "altitude: " + userLoc.getAltitude() + "\n";
            section += "accuracy: " + userLoc.getAccuracy() + "\n";
            section += "provider: " + userLoc.getProvider() + "\n";
            section += "time: " + userLoc.getTime() + "\n";
            section += "speed: " + userLoc.getSpeed() + "\n";
        }

        section += "\n";

        return section;
    }

    /**
     * Encodes the pack as UTF-8 and encrypts it with the AES key from the parent class, using the
     * provider's default transformation for "AES". The ciphertext becomes the request body. Any
     * failure prints the stack trace and returns null; every caller checks for that null before
     * storing the request.
     */
    private static HttpRequest buildEncryptedRequest(String method, String uri, String packStr) {
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(method, uri, protocolVersion);

        byte[] packByteArray;
        try {
            byte[] plainBytes = packStr.getBytes("utf-8");
            // key and protocolVersion come from the Endpoints parent and are shared by every
            // request this class builds.
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            packByteArray = cipher.doFinal(plainBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return null;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        ByteArrayEntity entity = new ByteArrayEntity(packByteArray);
        // Marks the body with a custom content encoding so the receiver can tell it is the
        // encrypted pack rather than plain text.
        entity.setContentEncoding("custom0");

        request.setEntity(entity);

        return request;
    }

    /* Builds a REQUEST for the given access point. */
    public final boolean buildRequest(AccessPoint ap) {
        // A null access point builds nothing and returns false.
        if (ap != null) {
            String packStr = this.buildCommonSection(true);
            // Only scan fields go out here: connection and DHCP data are off, captive is omitted,
            // and scantime 0 drops the scantime line.
            packStr += this.buildApSection(ap, false, false, null, 0);

            /* Terminating the pack. */
            packStr += "\n\0";

            HttpRequest built = WifiReporter.buildEncryptedRequest("REQUEST", "/", packStr);

            if (built != null) {
                // The BSSID also travels as a plain header, outside the encrypted body.
                built.addHeader("Bssid", ap.scanResult.BSSID);
                this.request = built;
                return true;
            }
        }

        return false;
    }

    /* Builds an INFORM with connection details of the given access point. */
    public final boolean buildInform(AccessPoint ap, long scantime) {
        if (ap == null) {
            return false;
        }

        String packStr = this.buildCommonSection(true);
        // Unlike buildRequest, this asks for link and DHCP data and writes "captive: false".
        packStr += this.buildApSection(ap, true, true, false, scantime);

        /* Terminating the pack. */
        packStr += "\n\0";

        HttpRequest built = WifiReporter.buildEncryptedRequest("INFORM", "/", packStr);

        if (built != null) {
            built.addHeader("Bssid", ap.scanResult.BSSID);
            this.request = built;
            return true;
        }

        return false;
    }

    /* Builds a PROVIDE carrying the password of the given access point. */
    public final boolean buildProvide(AccessPoint ap, String password, long scantime) {
        if (ap == null) {
            return false;
        }

        /* Gathering needed information. */
        String packStr = this.buildCommonSection(true);
        packStr += this.buildApSection(ap, true, true, false, scantime);

        // The "[extra]" header is written even when password is null and no WEP line follows, so
        // the section can be empty.
        packStr += "[extra]\n";

        /* Password. */
        if (password != null) {
            packStr += "password: " + password + "\n";
        }

        /* WEP key index. */
        if ((ap.getSecurity() == 3) && (ap.savedNetwork != null)
                && (ap.savedNetwork.wifiConfig != null)) {
            // Added only when getSecurity() returns 3 and a saved configuration exists to read the
            // key index from.
            packStr += "wepkeyindex: " + ap.savedNetwork.wifiConfig.wepTxKeyIndex + "\n";
        }

        /* Terminating the pack. */
        packStr += "\n\0";

        HttpRequest built = WifiReporter.buildEncryptedRequest("PROVIDE", "/", packStr);

        if (built != null) {
            built.addHeader("Bssid", ap.scanResult.BSSID);
            this.request = built;
            return true;
        }

        return false;
    }

    /* Builds a RESULT reporting success or failure for the given access point. */
    public final boolean buildResult(AccessPoint ap, String sessionId, boolean success, int failreason) {
        if (ap == null) {
            return false;
        }

        String packStr = this.buildCommonSection(true);
        // Connection and DHCP details are included only on success. For success=false with
        // failreason=5, the pack has scan fields only, then "success: false" and "failreason: 5".
        packStr += this.buildApSection(ap, success, success, null, 0);

        packStr += "[extra]\n";
        packStr += "success: " + success + "\n";
        // failreason is ignored when success is true.
        packStr += (!success) ? ("failreason: " + failreason + "\n") : ("");

        // Terminating the pack.
        packStr += "\n\0";

        HttpRequest built = WifiReporter.buildEncryptedRequest("RESULT", "/", packStr);

        if (built != null) {
            built.addHeader("Bssid", ap.scanResult.BSSID);
            // The SessionId header is optional; a null sessionId just leaves it off.
            if (sessionId != null) {
                built.addHeader("SessionId", sessionId);
            }
            this.request = built;
            return true;
        }

        return false;
    }

    /**
     * Builds a DELETE for the given BSSID, optionally carrying a password.
     * 
     * @param bssid
     *            BSSID of the access point to delete.
     * @return true if correct DELETE built, false otherwise.
     */
    public final boolean buildDelete(String bssid, String password) {
        // Only the BSSID header identifies the access point, so a null BSSID cannot be sent.
        if (bssid == null) {
            return false;
        }

        // No user location is sent with a delete, so the pack holds only device identity and the
        // optional password.
        String packStr = this.buildCommonSection(false);
        packStr += "[extra]\n";
        packStr += (password != null) ? ("password: " + password + "\n") : "";

        packStr += "\n\0";

        HttpRequest built = WifiReporter.buildEncryptedRequest("DELETE", "/", packStr);

        if (built != null) {
            built.addHeader("Bssid", bssid);
            this.request = built;
            return true;
        }

        return false;
    }

    /* Builds a GATHER from all given entries; the map is emptied on the way. */
    public final boolean buildGather(TreeMap availableNetworks) {
        // Writes one "[aploc_info]" section per map entry. The map is expected to hold String
        // BSSID keys mapped to ApEntry values.
        if (availableNetworks == null) {
            return false;
        }

        String packStr = this.buildCommonSection(true);
        // Each pass takes the smallest key and removes it at the end, so entries go out in
        // ascending BSSID order and the loop stops once the caller's map is empty. An empty map
        // still yields a GATHER with only the common section.
        while (availableNetworks.size() > 0) {
            String bssid = (String) availableNetworks.firstKey();
            ApEntry apEntry = (ApEntry) availableNetworks.get(bssid);

            packStr += "[aploc_info]\n";
            // The subsection tag tells the server whether connection data follows: "{scaninfo}"
            // when there is none, "{apinfo}" when there is.
            packStr += (apEntry.connection == null) ? ("{scaninfo}\n") : ("{apinfo}\n");
            packStr += "bssid: " + apEntry.accessPoint.bssid + "\n";
            packStr += "ssid: " + apEntry.accessPoint.ssid + "\n";
            packStr += "frequency: " + apEntry.accessPoint.frequency + "\n";
            packStr += "security: " + apEntry.accessPoint.security + "\n";
            packStr += "level: " + apEntry.accessPoint.level + "\n";
            // As in buildApSection, a scan time of 0 leaves out the scantime line.
            packStr += ((apEntry.accessPoint.scanTime.longValue() != 0L) ? ("scantime: " + apEntry.accessPoint.scanTime + "\n") : "");

            if (apEntry.connection != null) {
                packStr += "captive: " + apEntry.connection.captive + "\n";
                // Link speed and RSSI are nullable here and each is dropped on its own, unlike
                // buildApSection, which writes both or neither.
                packStr += ((apEntry.connection.linkSpeed != null) ? ("linkspeed: " + apEntry.connection.linkSpeed + "\n")
                        : "");
                packStr += ((apEntry.connection.rssi != null) ? ("rssi: " + apEntry.connection.rssi + "\n") : "");
                if (apEntry.connection.dhcp != null) {
                    packStr += "ipaddress: " + Formatter.formatIpAddress(apEntry.connection.dhcp.ipAddress) + "\n";
                    packStr += "gateway: " + Formatter.formatIpAddress(apEntry.connection.dhcp.gateway) + "\n";
                    packStr += "netmask: " + Formatter.formatIpAddress(apEntry.connection.dhcp.netmask) + "\n";
                    packStr += "dns1: " + Formatter.formatIpAddress(apEntry.connection.dhcp.dns1) + "\n";
                    packStr += "dns2: " + Formatter.formatIpAddress(apEntry.connection.dhcp.dns2) + "\n";
                    packStr += "staticip: " + apEntry.connection.staticIp + "\n";
                    packStr += "lease: " + apEntry.connection.dhcp.leaseDuration + "\n";
                }
            }

            // Per-entry location of the access point, written as a "{location}" subsection inside
            // that entry's section.
            if (apEntry.location != null) {
                ApLocation apLocation = apEntry.location;

                packStr += "{location}\n";
                packStr += "latitude: " + apLocation.latitude + "\n";
                packStr += "longitude: " + apLocation.longitude + "\n";
                packStr += "altitude: " + apLocation.altitude + "\n";
                packStr += "accuracy: " + apLocation.accuracy + "\n";
                packStr += "provider: " + apLocation.provider + "\n";
                packStr += "time: " + apLocation.time + "\n";
                packStr += "speed: " + apLocation.speed + "\n";
            }

            packStr += "\n";

            // Removal happens only after the entry is written. If the later encryption fails, the
            // map is already empty and the entries are not kept for a retry.
            availableNetworks.remove(bssid);
        }

        packStr += "\n\0";

        HttpRequest built = WifiReporter.buildEncryptedRequest("GATHER", "/", packStr);

        // No Bssid header, since the pack covers many access points.
        if (built != null) {
            this.request = built;
            return true;
        }

        return false;
    }

    /* Builds a SHAREDLIST request. */
    public final boolean buildSharedList() {
        /* Builds the pack to be sent. */
        /* Gathering needed information. */
        String packStr = this.buildCommonSection(false);

        /* Terminating the pack. */
        packStr += "\n\0";

        // Carries only device identity, without user location.
        HttpRequest built = WifiReporter.buildEncryptedRequest("SHAREDLIST", "/", packStr);

        if (built != null) {
            this.request = built;
            return true;
        }

        return false;
    }

    /**
     * Returns null before any successful build, and otherwise the most recent successful one.
     */
    public final HttpRequest getRequest() {
        return this.request;
    }

}
