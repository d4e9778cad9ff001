package com.pritario.smartwifi.service;

import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.pritario.smartwifi.accesspoint.AccessPoint;

import java.io.Serializable;

/**
 * An access point waiting to be sent in a GATHER (WifiScanManager's lists, stored with
 * ObjectOutputStream): what the scan saw, the connection when it was the connected one (null for a
 * scanned one), where the phone was, and the rank of that reading (distance, lower is better).
 */
public final class ApEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    /** What a scan result tells of the access point. */
    public static final class ScanInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String bssid;
        public String ssid;
        public int frequency;
        public int security;
        public int level;
        public Long scanTime;
    }

    /** The connection to the access point. */
    public static final class ConnectionInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean captive;
        public Integer linkSpeed;
        public Integer rssi;
        public DhcpValues dhcp;
        public boolean staticIp;
    }

    /** A copy of the connection's DhcpInfo. */
    public static final class DhcpValues implements Serializable {
        private static final long serialVersionUID = 1L;
        public int ipAddress;
        public int gateway;
        public int netmask;
        public int dns1;
        public int dns2;
        public int leaseDuration;
    }

    public ScanInfo accessPoint = new ScanInfo();
    public ConnectionInfo connection;
    public ApLocation location;
    public int distance;

    /** A scanned access point. */
    public ApEntry(ScanResult scanResult, Location location, int distance, long scanTime) {
        update(scanResult, scanTime);
        setLocation(location);
        this.distance = distance;
    }

    /** The connected access point. */
    public ApEntry(ScanResult scanResult, Location location, int distance, DhcpInfo dhcpInfo, WifiInfo wifiInfo, boolean captive, boolean staticIp, long scanTime) {
        this(scanResult, location, distance, scanTime);
        this.connection = new ConnectionInfo();
        this.connection.captive = captive;
        this.connection.staticIp = staticIp;
        if (wifiInfo != null) {
            this.connection.linkSpeed = wifiInfo.getLinkSpeed();
            this.connection.rssi = wifiInfo.getRssi();
        }
        if (dhcpInfo != null) {
            DhcpValues dhcp = new DhcpValues();
            dhcp.ipAddress = dhcpInfo.ipAddress;
            dhcp.gateway = dhcpInfo.gateway;
            dhcp.netmask = dhcpInfo.netmask;
            dhcp.dns1 = dhcpInfo.dns1;
            dhcp.dns2 = dhcpInfo.dns2;
            dhcp.leaseDuration = dhcpInfo.leaseDuration;
            this.connection.dhcp = dhcp;
        }
    }

    public void setLocation(Location location) {
        this.location = location != null ? new ApLocation(location) : null;
    }

    public void update(ScanResult scanResult, long scanTime) {
        this.accessPoint.bssid = scanResult.BSSID;
        this.accessPoint.ssid = scanResult.SSID;
        this.accessPoint.frequency = scanResult.frequency;
        this.accessPoint.security = AccessPoint.getSecurity(scanResult);
        this.accessPoint.level = scanResult.level;
        this.accessPoint.scanTime = scanTime;
    }
}
