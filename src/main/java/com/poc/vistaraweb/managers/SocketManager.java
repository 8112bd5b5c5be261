/*
 * Keeps one shared holder for a WebSocket client to a host from AppUtils.getHost on port 9633.
 * getInstance replaces the stored context on every call, and connect uses whichever context was
 * passed last.
 */
package com.poc.vistaraweb.managers;

import android.content.Context;
import android.util.Log;

import com.poc.vistaraweb.service.socket.SocketClient;
import com.brasavan.network.util.AppUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class SocketManager {
    public SocketClient socket = null;
    private static Context appContext = null;
    private final String logTag = getClass().getCanonicalName();
    private static SocketManager instance = null;

    private SocketManager() {
    }

    public static SocketManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new SocketManager();
        }

        return instance;
    }

    public void connect() {
        Log.i(logTag, "socket method");
        socket = null;
        try {
            // Each call drops the previous client reference; if building the client fails, socket
            // stays null and the error is only logged.
            socket = new SocketClient(new URI("ws://" + AppUtils.getHost("192.168.43.1") + ":9633"), appContext);
            socket.connect();
        } catch (URISyntaxException e) {
            Log.i(logTag, "."+"socketcreate." + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(logTag, "."+"socketcreateuri." + e.getMessage());
            e.printStackTrace();
        }

    }
}
