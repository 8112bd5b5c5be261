/*
 * Runs on the IntentService worker thread, one intent at a time. It copies event-tracking extras
 * into locals and logs the session id. It forwards them to ApiClient.sendEventTracking only when
 * the local partnerId differs from "common".
 */
package com.poc.vistaraweb.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class EventIntentService extends IntentService {

    public static final HashMap<String, String> cache = new HashMap<>();

    public EventIntentService() {
        super("EventIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String partnerId = "common";
        // getStringExtra returns null for a missing key, and those nulls are passed on unchanged.
        String eventId = intent.getStringExtra("eventid");
        String status = intent.getStringExtra("status");
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
        String registrationId = intent.getStringExtra("reg_id");
        String partner = intent.getStringExtra("partner");
        String androidId = intent.getStringExtra("user");
        String timestamp = intent.getStringExtra("timestamp");
        String sessionId = intent.getStringExtra("session_id");
        Log.i("session", "session_id......" + sessionId);
        if (!partnerId.equalsIgnoreCase("common")) {
            ApiClient.getInstance().sendEventTracking(EventIntentService.this, eventId, status, latitude, longitude, registrationId, partner, androidId, timestamp,sessionId);
        }
    }
}
