/*
 * Blocks the calling thread, pinging the local server's ping endpoint until a non-empty reply
 * arrives. The reply is parsed with Gson as a DataUsageRecord. Partner, regId and server device id
 * are stored in AppPreferences, and session values go into the SessionStore singleton.
 */
package com.poc.vistaraweb.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.poc.vistaraweb.helper.CommonUtils;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.util.AppUtils;
import com.brasavan.network.payload.DataUsageRecord;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.util.StringUtils;

public class ServerConfigFetcher {

    private static final String tag = ServerConfigFetcher.class.getCanonicalName();
    private static String digitsPattern = "[0-9]+";
    private int retryCount = 0;

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ServerConfigFetcher instance = new ServerConfigFetcher();

    private ServerConfigFetcher() {

    }

    public static ServerConfigFetcher getInstance() {
        return instance;
    }

    public void fetchConfig(Context context) {

        // Keep pinging the local server until it answers
        while (true) {
            String response = CommonUtils.fetchUrl(String.format("http://%s:9632/api/vuscreen/ping", AppUtils.getHost("10.42.0.1")));

            // A null or empty reply, as judged by StringUtils.isEmpty, retries at once with no
            // delay.
            if (StringUtils.isEmpty(response)) {
                continue;
            }
            Log.i(tag, "RESPONSE.." + response);
            // Gson throws JsonSyntaxException on malformed JSON, which propagates out of
            // fetchConfig with nothing stored.
            DataUsageRecord dataUsageRecord = new Gson().fromJson(response, DataUsageRecord.class);

            Log.i(tag, "RESPONSE.inside");
            AppPreferences.setPartner(context, dataUsageRecord.getPartner());
            AppPreferences.setRegId(context, dataUsageRecord.getRegId());
            AppPreferences.setServerDeviceId(context, dataUsageRecord.getServerDeviceId());

            SessionStore.getInstance().setDeviceId(AppUtils.getAndroidId(context));
            SessionStore.getInstance().setSessionId(dataUsageRecord.getSessionId());
            // The partner is read back from the preference just written, so SessionStore and
            // AppPreferences hold the same value.
            SessionStore.getInstance().setPartner(AppPreferences.getPartner(context));
            // 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
            SessionStore.getInstance().setMaxSessionDuration(60 * 60 * 1000L);
            SessionStore.getInstance().setTimeLimit(dataUsageRecord.getTimeLimit());
            SessionStore.getInstance().setGracePeriod(60L);
            SessionStore.getInstance().setPartnerName(dataUsageRecord.getPartnerName());
            break;
        }
    }
}
