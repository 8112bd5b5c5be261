/*
 * Answers connectivity questions through ConnectivityManager and WifiManager, and joins Wi-Fi
 * networks. The box's network is recognised only by its SSID containing HOTSPOT_MARK;
 * isHotspotSsid, isMatchingSsid, getSenderInfo and isConnectedToHotspot all rely on that check.
 * connectToWifi builds and enables a new configuration. findNetwork matches stored configurations
 * by SSID with quotes ignored, for enableNetwork and disableNetwork. The remaining helpers read
 * the DHCP gateway address and the wlan0 hardware address.
 */
package com.poc.vistaraweb.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Connectivity checks and the joining of the box's Wi-Fi, whose network name holds "4gFi".
 */
public class NetworkUtils {

    /**
     * Matched case-sensitively anywhere in the SSID, so quoted SSIDs also match.
     */
    private static final String HOTSPOT_MARK = "4gFi";

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the Wi-Fi is connected to the box's network.
     */
    public static boolean isConnectedToHotspot(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The active network must be Wi-Fi and the current SSID must contain the mark. WifiInfo
        // usually returns the SSID wrapped in quotes, which contains() tolerates.
        return isWifiConnected(context) && wifiInfo != null && isHotspotSsid(wifiInfo.getSSID());
    }

    public static boolean isHotspotSsid(String ssid) {
        return ssid != null && ssid.contains(HOTSPOT_MARK);
    }

    /**
     * True for another access point of the box's network.
     */
    public static boolean isMatchingSsid(String ssid) {
        return isHotspotSsid(ssid);
    }

    /**
     * The sender's name, that is the box's network name without quotes, or null for any other
     * network.
     */
    public static String getSenderInfo(String ssid) {
        // Every double quote is removed, not just the outer pair; for example "\"Box-4gFi\""
        // becomes "Box-4gFi".
        return isHotspotSsid(ssid) ? ssid.replace("\"", "") : null;
    }

    /**
     * Adds the network and asks for it. The normal path raises its priority above every configured
     * network; the forced path also drops the current connection and disables the others.
     */
    public static boolean connectToWifi(WifiManager wifiManager, ScanResult scanResult, boolean force, boolean secured, String key) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the pre-shared key wrapped in double quotes,
        // while scan results carry them bare.
        config.SSID = "\"" + scanResult.SSID + "\"";
        if (secured) {
            config.preSharedKey = "\"" + key + "\"";
        } else {
            // An open network gets no key management, and the key argument is ignored.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // Starting from 0 means negative priorities are ignored. With existing priorities 3 and 7
        // the new network gets 8; with no configured networks it gets 1.
        int priority = 0;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration existing : configured) {
                priority = Math.max(priority, existing.priority);
            }
        }
        config.priority = priority + 1;
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and then nothing is disconnected or enabled.
        if (networkId == -1) {
            return false;
        }
        // With force, the current link is dropped before enabling and a reconnect is requested
        // afterwards.
        if (force) {
            wifiManager.disconnect();
        }
        // Passing true asks the system to disable the other configured networks while it connects
        // to this one, on both the forced and the normal path.
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        if (force) {
            wifiManager.reconnect();
        }
        return enabled;
    }

    /**
     * The gateway's address, which is the box on its own hotspot.
     */
    public static String getApIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo packs the IPv4 address little-endian, with the lowest byte as the first octet;
        // gateway 0x0101A8C0 prints as 192.168.1.1. The & 0xff masks undo sign extension from the
        // shifts. With no DHCP info the result is 0.0.0.0.
        int ip = wifiManager.getDhcpInfo() == null ? 0 : wifiManager.getDhcpInfo().gateway;
        return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    public static void enableNetwork(WifiManager wifiManager, String ssid) {
        WifiConfiguration config = findNetwork(wifiManager, ssid);
        if (config != null) {
            // Passing false leaves the other configured networks enabled, unlike connectToWifi. An
            // unknown SSID is silently ignored.
            wifiManager.enableNetwork(config.networkId, false);
        }
    }

    public static void disableNetwork(WifiManager wifiManager, String ssid) {
        WifiConfiguration config = findNetwork(wifiManager, ssid);
        if (config != null) {
            wifiManager.disableNetwork(config.networkId);
        }
    }

    /**
     * Bytes 0A 1B 2C 3D 4E 5F give "0A:1B:2C:3D:4E:5F"; the substring cuts off the trailing colon.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (networkInterface.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : mac) {
                        // Formatting a negative Byte with %02X prints its unsigned value, so
                        // (byte) 0xF0 becomes F0 and not a longer sign-extended form.
                        builder.append(String.format("%02X:", b));
                    }
                    return builder.substring(0, builder.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when no wlan0 interface with a hardware address exists or enumeration throws.
        // An empty address array also ends here, because substring(0, -1) throws and the exception
        // is caught.
        return "02:00:00:00:00:00";
    }

    private static WifiConfiguration findNetwork(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration config : configured) {
                // Quotes are stripped on both sides, so "\"Net\"" and "Net" match. The ssid
                // argument must not be null.
                if (config.SSID != null && config.SSID.replace("\"", "").equals(ssid.replace("\"", ""))) {
                    return config;
                }
            }
        }
        return null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // May return null when no network is active; isConnected and isWifiConnected treat null as
        // not connected.
        return manager.getActiveNetworkInfo();
    }
}
