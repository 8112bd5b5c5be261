/*
 * Runs on the IntentService worker thread, one intent at a time, and reads play-tracking extras.
 * Missing strings become null, a missing duration or timestamp becomes 0, and a missing
 * dataLimitReached becomes false. The values are forwarded to ApiClient.sendPlayTracking only when
 * the local partnerId differs from "common".
 */
package com.poc.vistaraweb.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brasavan.network.util.AppUtils;

import java.util.HashMap;

public class TrackingIntentService extends IntentService {

    public static final HashMap<String, String> cache = new HashMap<>();

    public TrackingIntentService() {
        super("TrackingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String partnerId = "common";
        String androidId = intent.getStringExtra("android_id");
        String id = intent.getStringExtra("id");
        boolean dataLimitReached = intent.getBooleanExtra("dataLimitReached", false);
        long duration = intent.getLongExtra("duration", 0);
        String eventId = intent.getStringExtra("eventId");
        String ip = intent.getStringExtra("ip");
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
        String mac = intent.getStringExtra("mac");
        String title = intent.getStringExtra("title");
        String registrationId = intent.getStringExtra("reg_id");
        String partner = intent.getStringExtra("partner");
        String sessionId = intent.getStringExtra("session_id");
        String userAgent = intent.getStringExtra("user_agent");
        long timestamp = intent.getLongExtra("timestamp",0);
        Log.i("timestamp","timestamp......"+timestamp);
        if (!partnerId.equalsIgnoreCase("common")) {
            // Duration goes through string concatenation, so 42 becomes "42".
            // AppUtils.getAndroidId fills both deviceId and userId, while the androidId argument
            // comes from the "android_id" extra.
            ApiClient.getInstance().sendPlayTracking(TrackingIntentService.this, id, duration + "", AppUtils.getDeviceModel(), AppUtils.getAndroidId(this), AppUtils.getAndroidId(this), eventId, title, latitude, longitude, registrationId, partner, androidId,dataLimitReached,ip, mac,sessionId,userAgent,timestamp);
        }
    }
}
