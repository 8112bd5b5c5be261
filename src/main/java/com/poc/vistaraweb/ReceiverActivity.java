/*
 * Builds on WifiConnectActivity's connection flow. On create it either shows the update dialog or
 * goes straight to initialize(false). When the base class later calls runDelayedTask, it fetches
 * the server config on a worker thread, then starts the timer service, opens the videos screen and
 * finishes.
 */
package com.poc.vistaraweb;

import android.content.Intent;
import android.os.Bundle;

import com.brasavan.network.database.preferences.AppPreferences;
import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.service.ServerConfigFetcher;
import com.poc.vistaraweb.service.ServiceTimerProgress;
import com.poc.vistaraweb.ui.videos.ActivityVideos;

/**
 * Joins the box's Wi-Fi, fetches the box's config, starts the session timer and opens the videos.
 */
public class ReceiverActivity extends WifiConnectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPreferences.isUpgrade(this)) {
            CommonUtils.showUpdateDialog(this);
        } else {
            onUpdateDialogCancelled();
        }
    }

    public void onUpdateDialogCancelled() {
        initialize(false);
    }

    @Override
    protected void runDelayedTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on this worker thread and completes before the service and the
                // videos screen are started.
                ServerConfigFetcher.getInstance().fetchConfig(ReceiverActivity.this);
                startService(new Intent(ReceiverActivity.this, ServiceTimerProgress.class));
                startActivity(new Intent(ReceiverActivity.this, ActivityVideos.class));
                finish();
            }
        }).start();
    }
}
