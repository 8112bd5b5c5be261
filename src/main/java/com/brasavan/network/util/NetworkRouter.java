/*
 * Holds one process-wide ConnectivityManager. On API 23 and above it binds the whole process to
 * the first network that has the requested transport, so later connections go out over Wi-Fi or
 * cellular accordingly; below API 23 every routing call does nothing. Callers pick the route
 * through routeThroughWifi, routeThroughCellular or bindNetwork, and each call replaces the
 * previous binding.
 */
package com.brasavan.network.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * Binds the process to the Wi-Fi network (the box) or to the cellular network (the tracker).
 */
public class NetworkRouter {

    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static NetworkRouter instance = null;
    private final ConnectivityManager connectivityManager;

    private NetworkRouter(Context context) {
        // The application context is used so the singleton keeps no reference to an activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkRouter getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkRouter(context);
        }
        return instance;
    }

    public void routeThroughWifi() {
        bindTo(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public void routeThroughCellular() {
        bindTo(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Binds the process to the Wi-Fi network on API 23 and above.
     */
    public void bindNetwork() {
        if (Build.VERSION.SDK_INT >= 23) {
            routeThroughWifi();
        }
    }

    @TargetApi(23)
    private void bindTo(int transport) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // The first network with the transport wins. If none has it, the existing binding is left
        // as it was.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(transport)) {
                connectivityManager.bindProcessToNetwork(network);
                return;
            }
        }
    }
}
