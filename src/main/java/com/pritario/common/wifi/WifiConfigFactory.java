/*
 * Builds unsaved WifiConfiguration objects for open, WEP and WPA networks from an SSID and an
 * optional password. Each builder starts from createBaseConfig, which leaves the allowed-bit sets
 * cleared and networkId at -1. The class also validates dotted IPv4 text and turns a netmask into
 * a prefix length by counting set bits. A further check reports whether the SDK level lies outside
 * Honeycomb through Honeycomb MR2.
 */
package com.pritario.common.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.log.AppUtils;
import com.pritario.smartwifi.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class WifiConfigFactory {
    /**
     * The SSID is wrapped in quotes by convertToQuotedString. Setting only key-management bit 0
     * marks the network as having no key management.
     */
    public static WifiConfiguration createOpenConfig(String ssid) {
        WifiConfiguration config = createBaseConfig();
        config.SSID = new String(AccessPoint.convertToQuotedString(ssid));
        try {
            config.allowedKeyManagement.set(0);
        } catch (Exception e) {
        }
        config.networkId = -1;
        return config;
    }

    /**
     * The password is stored as WEP key number index, and that same index becomes the transmit
     * key. A failure such as an index outside wepKeys is swallowed, so the configuration comes
     * back with no key. A null or empty password likewise leaves every key unset.
     */
    public static WifiConfiguration createWepConfig(String ssid, int index, String password) {
        boolean isHexKey = true;
        WifiConfiguration config = createBaseConfig();
        config.SSID = new String(AccessPoint.convertToQuotedString(ssid));
        if (!TextUtils.isEmpty(password)) {
            int length = password.length();
            // A password of length 10, 26 or 58 made only of hex digits is stored raw as a hex
            // key. Anything else is quoted as text, for example a 5-character password or a
            // 10-character one that contains a non-hex letter.
            if (!(length == 10 || length == 26 || length == 58)) {
                isHexKey = false;
            } else if (!AppUtils.isHexString(password)) {
                isHexKey = false;
            }
            if (isHexKey) {
                try {
                    config.wepKeys[index] = password;
                } catch (Exception e) {
                }
            } else {
                try {
                    config.wepKeys[index] = AccessPoint.convertToQuotedString(password);
                } catch (Exception e) {
                }
            }
        }
        try {
            // Auth algorithm bits 0 and 1 allow both open and shared-key authentication. Together
            // with key management bit 0, they make up the WEP setup here.
            config.allowedAuthAlgorithms.set(0);
        } catch (Exception e) {
        }
        try {
            config.allowedAuthAlgorithms.set(1);
        } catch (Exception e) {
        }
        try {
            config.allowedKeyManagement.set(0);
        } catch (Exception e) {
        }
        try {
            config.wepTxKeyIndex = index;
        } catch (Exception e) {
        }
        config.networkId = -1;
        return config;
    }

    /**
     * A 64-character all-hex password is stored raw as a PSK, and any other non-empty password is
     * quoted as a passphrase. Unlike the other builders, this one sets no key-management bit, so
     * those bits stay as createBaseConfig cleared them.
     */
    public static WifiConfiguration createWpaConfig(String ssid, String password) {
        WifiConfiguration config = createBaseConfig();
        config.SSID = new String(AccessPoint.convertToQuotedString(ssid));
        if (!TextUtils.isEmpty(password)) {
            if (password.length() == 64 && AppUtils.isHexString(password)) {
                try {
                    config.preSharedKey = password;
                } catch (Exception e) {
                }
            } else {
                try {
                    config.preSharedKey = AccessPoint.convertToQuotedString(password);
                } catch (Exception e) {
                }
            }
        }
        config.networkId = -1;
        return config;
    }

    /**
     * Returns true below API level 11 or above 13, so only the three Honeycomb levels give false.
     */
    public static boolean isSdkVersionOutOfRange() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * Each clear is wrapped on its own so that one failure does not skip the rest. The builders
     * rely on these empty bit sets and set only the bits they need on top.
     */
    private static WifiConfiguration createBaseConfig() {
        Logger.verbose("WifiProcess", Logger.callerInfo(), "");
        WifiConfiguration config = new WifiConfiguration();
        try {
            config.allowedAuthAlgorithms.clear();
        } catch (Exception e) {
        }
        try {
            config.allowedGroupCiphers.clear();
        } catch (Exception e) {
        }
        try {
            config.allowedKeyManagement.clear();
        } catch (Exception e) {
        }
        try {
            config.allowedPairwiseCiphers.clear();
        } catch (Exception e) {
        }
        try {
            config.allowedProtocols.clear();
        } catch (Exception e) {
        }
        config.SSID = null;
        config.priority = 0;
        config.networkId = -1;
        return config;
    }

    /** True for four dot-separated decimal parts of one to three digits, each 0 to 255. */
    public static boolean isValidIpAddress(String ipAddress) {
        boolean valid = false;
        if (ipAddress != null && ipAddress.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            int dot = ipAddress.indexOf('.');
            int start = 0;
            int count = 0;
            while (start < ipAddress.length()) {
                // After the last dot, the final part runs to the end of the string.
                if (dot == -1) {
                    dot = ipAddress.length();
                }
                try {
                    int part = Integer.parseInt(ipAddress.substring(start, dot));
                    if (part > 255 || part < 0) {
                        return valid;
                    }
                } catch (NumberFormatException e) {
                    return valid;
                }
                count++;
                start = dot + 1;
                dot = ipAddress.indexOf('.', start);
            }
            if (count == 4) {
                valid = true;
            }
        }
        return valid;
    }

    public static int ipToPrefixLength(String ipAddress) {
        int prefixLength = 0;
        try {
            byte[] address = InetAddress.getByName(ipAddress).getAddress();
            for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                for (int bit = 0; bit < 8; bit++) {
                    if ((address[byteIndex] & (1 << bit)) > 0) {
                        prefixLength++;
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        Logger.error("Smart WiFi", Logger.callerInfo(), ipAddress + " / " + prefixLength);
        return prefixLength;
    }
}
