package com.pritario.common.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.format.Formatter;

import com.pritario.smartwifi.accesspoint.AccessPoint;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * IP configuration read from and written to the hidden fields of a WifiConfiguration via reflection.
 */
public final class ReflectiveIpConfig extends SavedNetwork {
    ReflectiveIpConfig(WifiConfiguration wifiConfiguration) {
        this.wifiConfig = wifiConfiguration;
        if (this.wifiConfig != null) {
            this.ssid = new String(this.wifiConfig.SSID);
            this.securityType = AccessPoint.getSecurity(this.wifiConfig);
            if (this.priority == 0 && getIpAddress() != null && !getIpAddress().equals("0.0.0.0")) {
                this.priority = 2;
            }
        }
    }

    /**
     * getField finds public fields, including inherited ones. A missing field throws
     * NoSuchFieldException, which each caller maps to its default.
     */
    private static Object readField(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        return obj.getClass().getField(name).get(obj);
    }

    /**
     * The enum constant is looked up by name in the field's own enum type, so assign must match a
     * constant exactly, for example "STATIC". An unknown name makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    private static void writeIpAssignment(String assign, WifiConfiguration wifiConfiguration) throws IllegalAccessException, NoSuchFieldException {
        Field field = wifiConfiguration.getClass().getField("ipAssignment");
        field.set(wifiConfiguration, Enum.valueOf((Class) field.getType(), assign));
    }

    /**
     * getDeclaredField sees only fields declared on the object's exact runtime class, not on its
     * superclasses. setAccessible is what allows private fields like mDnses to be read.
     */
    private static Object readDeclaredField(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = obj.getClass().getDeclaredField(name);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    /**
     * Returns the DNS server at index, or null when linkProperties, the mDnses list or that
     * position is missing. For example, index 1 with a one-element list gives null. Reflection
     * exceptions are not caught here; they propagate to getDns1 and getDns2.
     */
    private InetAddress getDnsServer(int index) throws IllegalAccessException, NoSuchFieldException {
        ArrayList dnses;
        Object linkProperties = readField(this.wifiConfig, "linkProperties");
        InetAddress inetAddress;
        if (linkProperties == null) {
            inetAddress = null;
        } else {
            dnses = (ArrayList) readDeclaredField(linkProperties, "mDnses");
            if (dnses == null || dnses.size() <= index) {
                inetAddress = null;
            } else {
                inetAddress = (InetAddress) dnses.get(index);
            }
        }
        return inetAddress;
    }

    private String getGatewayAddress() {
        InetAddress inetAddress = null;
        try {
            Object linkProperties = readField(this.wifiConfig, "linkProperties");
            if (linkProperties != null) {
                Class.forName("android.net.RouteInfo").getConstructor(InetAddress.class);
                ArrayList routes = (ArrayList) readDeclaredField(linkProperties, "mRoutes");
                if (routes != null && routes.size() > 0) {
                    for (int index = 0; index < routes.size(); index++) {
                        Object route = routes.get(index);
                        if (((Boolean) readDeclaredField(route, "mIsDefault")).booleanValue()) {
                            inetAddress = (InetAddress) readDeclaredField(route, "mGateway");
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            inetAddress = null;
        } catch (IllegalArgumentException e) {
            inetAddress = null;
        } catch (NoSuchFieldException e) {
            inetAddress = null;
        } catch (IllegalAccessException e) {
            inetAddress = null;
        } catch (ClassNotFoundException e) {
            inetAddress = null;
        } catch (NoSuchMethodException e) {
            inetAddress = null;
        }
        return inetAddress != null ? inetAddress.getHostAddress() : "0.0.0.0";
    }

    private String getNetmask() {
        int prefixLength = -1;
        int bit = 0;
        try {
            Object linkProperties = readField(this.wifiConfig, "linkProperties");
            ArrayList addresses;
            if (linkProperties != null && (addresses = (ArrayList) readDeclaredField(linkProperties, "mLinkAddresses")) != null && addresses.size() > 0) {
                prefixLength = ((Integer) readDeclaredField(addresses.get(0), "prefixLength")).intValue();
            }
        } catch (SecurityException e) {
            prefixLength = -1;
        } catch (IllegalArgumentException e) {
            prefixLength = -1;
        } catch (NoSuchFieldException e) {
            prefixLength = -1;
        } catch (IllegalAccessException e) {
            prefixLength = -1;
        }
        if (prefixLength >= 0) {
            // Set the lowest prefixLength bits; formatIpAddress reads the int little-endian.
            int remaining = prefixLength;
            int mask = 0;
            while (bit < 32) {
                int next = remaining - 1;
                if (remaining > 0) {
                    mask |= 1 << bit;
                }
                bit++;
                remaining = next;
            }
            return Formatter.formatIpAddress(mask);
        }
        return "0.0.0.0";
    }

    private String getDns1() {
        String noAddress = "0.0.0.0";
        try {
            InetAddress dnsServer = getDnsServer(0);
            return dnsServer != null ? dnsServer.getHostAddress() : noAddress;
        } catch (SecurityException e) {
            return noAddress;
        } catch (IllegalArgumentException e) {
            return noAddress;
        } catch (NoSuchFieldException e) {
            return noAddress;
        } catch (IllegalAccessException e) {
            return noAddress;
        }
    }

    private String getDns2() {
        String noAddress = "0.0.0.0";
        try {
            InetAddress dnsServer = getDnsServer(1);
            return dnsServer != null ? dnsServer.getHostAddress() : noAddress;
        } catch (SecurityException e) {
            return noAddress;
        } catch (IllegalArgumentException e) {
            return noAddress;
        } catch (NoSuchFieldException e) {
            return noAddress;
        } catch (IllegalAccessException e) {
            return noAddress;
        }
    }

    @Override
    public final String getIpAddress() {
        String noAddress = "0.0.0.0";
        try {
            ArrayList addresses;
            Object linkProperties = readField(this.wifiConfig, "linkProperties");
            InetAddress inetAddress;
            if (linkProperties == null) {
                inetAddress = null;
            } else {
                addresses = (ArrayList) readDeclaredField(linkProperties, "mLinkAddresses");
                if (addresses == null || addresses.size() <= 0) {
                    inetAddress = null;
                } else {
                    inetAddress = (InetAddress) readDeclaredField(addresses.get(0), "address");
                }
            }
            return inetAddress != null ? inetAddress.getHostAddress() : noAddress;
        } catch (SecurityException e) {
            return noAddress;
        } catch (IllegalArgumentException e) {
            return noAddress;
        } catch (NoSuchFieldException e) {
            return noAddress;
        } catch (IllegalAccessException e) {
            return noAddress;
        }
    }

    @Override
    public final String getAddress(int slot) {
        if (slot == 0) {
            return getIpAddress();
        }
        if (slot == 1) {
            return getGatewayAddress();
        }
        if (slot == 2) {
            return getNetmask();
        }
        return slot == 3 ? getDns1() : slot == 4 ? getDns2() : "0.0.0.0";
    }

    /**
     * Code 1 selects STATIC, 0 selects DHCP, and any other value selects NONE. A failed reflective
     * write is swallowed, and the controller update and priority bump still run, so reaching them
     * does not show that the enum changed.
     */
    @Override
    public final void setIpAssignment(int ipAssignment, WifiController wifiController) {
        if (this.wifiConfig != null) {
            try {
                if (ipAssignment == 1) {
                    writeIpAssignment("STATIC", this.wifiConfig);
                } else if (ipAssignment == 0) {
                    writeIpAssignment("DHCP", this.wifiConfig);
                } else {
                    writeIpAssignment("NONE", this.wifiConfig);
                }
            } catch (SecurityException e) {
            } catch (IllegalArgumentException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
            // The controller is optional. With null, only the configuration object and this
            // priority change.
            if (wifiController != null) {
                wifiController.updateNetwork(this);
            }
            this.priority = 2;
        }
    }

    @Override
    public final void update(Context context) {
    }

    @Override
    public final void load(Context context) {
    }

    @Override
    public final void setAddresses(String ipAddress, String gateway, String netmask, String dns1, String dns2) {
        if (this.wifiConfig != null) {
            try {
                InetAddress ipInetAddress = InetAddress.getByName(ipAddress);
                InetAddress gatewayAddress = InetAddress.getByName(gateway);
                InetAddress dns1Address = InetAddress.getByName(dns1);
                InetAddress dns2Address = InetAddress.getByName(dns2);
                int prefixLength = WifiConfigFactory.ipToPrefixLength(netmask);
                Object linkProperties = readField(this.wifiConfig, "linkProperties");
                if (linkProperties != null) {
                    Object linkAddress = Class.forName("android.net.LinkAddress").getConstructor(new Class[]{InetAddress.class, Integer.TYPE}).newInstance(new Object[]{ipInetAddress, Integer.valueOf(prefixLength)});
                    ArrayList arrayList = (ArrayList) readDeclaredField(linkProperties, "mLinkAddresses");
                    arrayList.clear();
                    arrayList.add(linkAddress);
                }
                ArrayList arrayList;
                Object routeLinkProperties = readField(this.wifiConfig, "linkProperties");
                if (routeLinkProperties != null) {
                    // Drops all existing routes and adds one route through the gateway.
                    // getGatewayAddress finds this gateway only if that route's mIsDefault reads
                    // true.
                    Object routeInfo = Class.forName("android.net.RouteInfo").getConstructor(new Class[]{InetAddress.class}).newInstance(new Object[]{gatewayAddress});
                    arrayList = (ArrayList) readDeclaredField(routeLinkProperties, "mRoutes");
                    arrayList.clear();
                    arrayList.add(routeInfo);
                }
                Object dnsLinkProperties = readField(this.wifiConfig, "linkProperties");
                if (dnsLinkProperties != null) {
                    // The DNS list ends up with exactly two entries, DNS 1 then DNS 2, at the
                    // indexes that getDnsServer reads.
                    arrayList = (ArrayList) readDeclaredField(dnsLinkProperties, "mDnses");
                    arrayList.clear();
                    arrayList.add(dns1Address);
                    arrayList.add(dns2Address);
                }
            } catch (Exception e) {
                // Any failure from parsing or reflection is only printed. Lists that were already
                // replaced stay replaced, so a failure partway can leave the addresses updated
                // while routes or DNS servers are not.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 only when the ipAssignment value equals the enum's STATIC constant, which is read
     * as a public static field of the enum class. DHCP, NONE, a null configuration, a missing
     * field or a caught reflection failure all give 0.
     */
    @Override
    public final int getIpAssignment() {
        boolean isStatic = false;
        if (this.wifiConfig != null) {
            try {
                Object ipAssignment = readField(this.wifiConfig, "ipAssignment");
                if (this.wifiConfig != null) {
                    if (ipAssignment.equals(readField(ipAssignment, "STATIC"))) {
                        isStatic = true;
                    } else if (ipAssignment.equals(readField(ipAssignment, "DHCP"))) {
                        isStatic = false;
                    }
                }
            } catch (SecurityException e) {
                isStatic = false;
            } catch (IllegalArgumentException e) {
                isStatic = false;
            } catch (NoSuchFieldException e) {
                isStatic = false;
            } catch (IllegalAccessException e) {
                isStatic = false;
            }
        }
        return isStatic ? 1 : 0;
    }
}
