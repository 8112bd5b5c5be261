/*
 * Holds a wanted Wi-Fi state, a network name and an on/off flag, in a lazily created singleton. It
 * applies that state through NetworkUtils, using the WifiManager taken from the first context
 * passed in. Callers set the ssid and the flag, then call applyWifiState.
 */
package com.poc.vistaraweb.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiHelper {
    private static WifiManager wifiManager;

    /**
     * Volatile so that the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile WifiHelper instance = null;

    private String ssid;
    private boolean enabled = false;

    private WifiHelper() {}

    public static WifiHelper getInstance(Context context){
        if (instance == null) {
            synchronized (WifiHelper.class){
                if (instance == null) {
                    // Only the first caller's context is used. Later contexts are ignored.
                    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    instance = new WifiHelper();
                }
            }
        }
        return instance;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void applyWifiState(){
        // Does nothing until a non-empty ssid has been set.
        if (!TextUtils.isEmpty(ssid)) {
            if (enabled)
                NetworkUtils.enableNetwork(wifiManager, ssid);
            else NetworkUtils.disableNetwork(wifiManager, ssid);
        }
    }
}
