/*
 * Thin WebSocket client. It sends a fixed test string as soon as the connection opens and hands
 * each received text frame to the shared static messageListener. Close and error events are only
 * logged.
 */
package com.poc.vistaraweb.service.socket;

import android.content.Context;
import android.util.Log;

import com.poc.vistaraweb.callback.ResultCallback;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {
    public SocketClient(URI serverUri, Context context) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake data) {
        send("tested");
        Log.i("test", "Connection Opened");
    }

    @Override
    public void onMessage(String s) {
        Log.i("test", "Message Received ON MESSAGE:" + s);
        // Frames that arrive while no listener is set are logged and then dropped.
        if (messageListener != null) {
            messageListener.onResult(s);
        }
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        Log.i("test", "remote :" + b + " Code: " + i + " reason: " + s);
    }

    @Override
    public void onError(Exception e) {
        Log.i("test", "onError" + e.getLocalizedMessage());
    }

    /**
     * Static, so one listener serves every SocketClient instance, and setting it replaces the
     * listener for all of them.
     */
    public static ResultCallback messageListener;
}
