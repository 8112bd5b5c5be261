/*
 * Full-screen playback screen. It reads a VideoFolder and a start position from its intent, plays
 * them in an ExoMediaFragment, and swaps in a fresh fragment whenever a new intent arrives.
 * onResume and onPause turn session tracking on and off through SessionStore. Behind a fixed
 * string test it can also run a timer that checks the Wi-Fi signal, disconnects a weak 4gFi link
 * when a stronger matching network is listed, and calls the inherited initialize when Wi-Fi drops.
 * A broadcast receiver does the same on connectivity changes, and onDestroy tears that setup down
 * behind the same test.
 */
package com.poc.vistaraweb.ui.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.poc.vistaraweb.WifiConnectActivity;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.brasavan.network.database.tables.EntityTablePlayTracking;
import com.brasavan.network.service.SessionStore;
import com.vuscreen.common.rider.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityVideoDetail extends WifiConnectActivity {

    private Toolbar toolbar;
    /**
     * Set only from the launching intent in initViews; later intents through onNewIntent change
     * the position but keep this folder.
     */
    VideoList.VideoFolder videoData;
    TextView titleView;
    LinearLayout bottomLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        Log.i("ActivityVideo", ",,,,,,,,,,ONCREATE.............");
        initViews();
        // initViews has to run first, because showVideoFragment passes videoData, which initViews
        // sets.
        showVideoFragment(getIntent());
        startScanTimer();
    }

    private void initViews() {
        context = this;
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        titleView = (TextView) findViewById(R.id.title);
        videoData = getIntent().getParcelableExtra("data");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        titleView.setText(videoData.getFolderName());

    }

    private void startScanTimer() {
        if ("common".equalsIgnoreCase("train")) {
            scheduleScanTask();
        }
    }

    /**
     * The bucket count passed to calculateSignalLevel. It is set to 5 on each tick, which gives
     * levels 0 to 4.
     */
    int signalLevels = 0;
    /**
     * Set to the current link's level plus one when a stronger matching network is found; a
     * current level of 1, for example, gives 2.
     */
    int betterLevel = 0;
    /**
     * The Timer starts its thread when constructed, which is why onDestroy cancels it even when no
     * task was scheduled.
     */
    Timer timer = new Timer();
    Handler uiHandler = new Handler();
    TimerTask scanTask;
    WifiInfo wifiInfo;
    /**
     * Start index into the folder's video list, taken from each intent's position extra.
     */
    int position = -1;

    // Every few seconds, drops a weak 4gFi connection when a stronger matching network is in range.
    private void scheduleScanTask() {
        // The TimerTask is kept in a field so that onDestroy can cancel it.
        scanTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread; posting to uiHandler, created with the activity
                // on the UI thread, moves each check onto the UI thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                        signalLevels = 5;
                        wifiInfo = wifiManager.getConnectionInfo();
                        // Acts only when the connected link is below level 3 of 5 and its SSID
                        // contains 4gFi. A link at level 2 passes; a link at level 3 does not.
                        if (WifiManager.calculateSignalLevel(wifiInfo.getRssi(), signalLevels) < 3 && wifiInfo.getSSID().contains("4gFi")) {
                            List<ScanResult> scanResult = wifiManager.getScanResults();
                            // Sorts strongest first. level is RSSI in dBm, so comparing -70 with
                            // -50 gives -50 - (-70) = 20, and the -50 result comes first.
                            Collections.sort(scanResult, new Comparator<ScanResult>() {
                                @Override
                                public int compare(ScanResult result, ScanResult result1) {
                                    return result1.level - result.level;
                                }
                            });
                            // Reset on each tick, so a switch found on an earlier tick does not
                            // cause another disconnect.
                            wifiSwitched = false;
                            for (ScanResult result : scanResult) {
                                if (NetworkUtils.isMatchingSsid(result.SSID)) {
                                    // Because of the sort, the first matching SSID whose bucket
                                    // beats the current link is the strongest such network, and
                                    // the loop stops there.
                                    if (WifiManager.calculateSignalLevel(result.level, signalLevels) > WifiManager.calculateSignalLevel(wifiInfo.getRssi(), signalLevels)) {
                                        betterLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), signalLevels);
                                        betterLevel++;
                                        wifiSwitched = true;
                                        break;
                                    }
                                }
                            }
                            if (wifiSwitched) {
                                // Only disconnects the current link; nothing here connects to the
                                // stronger network that was found.
                                wifiManager.disconnect();
                            }
                        }
                        // Adds one per tick. With the 6000 ms period, a lost Wi-Fi connection
                        // triggers initialize(false) on every second tick, about every 12 seconds.
                        tickCount++;
                        if (!NetworkUtils.isWifiConnected(ActivityVideoDetail.this) && tickCount % 2 == 0) {
                            initialize(false);
                        }
                    }
                });
            }
        };
        // First run 2000 ms after scheduling, then every 6000 ms on the timer's own thread.
        timer.schedule(scanTask, 2000, 6000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so play tracking is off whenever this screen is not in the
        // foreground.
        SessionStore.getInstance().setTrackingEnabled(false);
    }

    boolean wifiSwitched = false;

    @Override
    protected void onResume() {
        super.onResume();
        SessionStore.getInstance().setTrackingEnabled(true);
        // The receiver is registered here and unregistered in onDestroy, behind the same string
        // test.
        if ("common".equalsIgnoreCase("train")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            registerReceiver(wifiReceiver, intentFilter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showVideoFragment(intent);
    }

    private void showVideoFragment(Intent intent) {
        // Defaults to 0 when the intent has no position extra.
        position = intent.getIntExtra("position", 0);
        FragmentManager fragManager = getSupportFragmentManager();
        // popBackStack only queues each pop, so the count in the loop condition does not shrink
        // while looping. Two entries give two queued pops, and both run before the replace below.
        for (int i = 0; i < fragManager.getBackStackEntryCount(); i++) {
            fragManager.popBackStack();
        }

        // Each call builds a new fragment for the current folder and position; addToBackStack
        // leaves one entry for Back to pop.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ExoMediaFragment.newInstance(videoData, position)).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment entry, and finish then closes the activity in the same press, so
        // a single Back leaves the screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if ("common".equalsIgnoreCase("train")) {
            // cleanup(true) runs only when WifiHandler is not flagged active, and the flag is
            // reset to false afterwards.
            if (!WifiConnectActivity.WifiHandler.isActive) {
                cleanup(true);
            }

            unregisterReceiver(wifiReceiver);
            WifiConnectActivity.WifiHandler.isActive = false;
            if (scanTask != null) {
                scanTask.cancel();
                timer.cancel();
                // Nulling timer here lets the null check below skip a second cancel.
                scanTask = null;
                timer = null;
            }
        }
        // The Timer's thread runs from construction, so it ends here whether or not it was used
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Read modulo 2 in the scan task, so initialize runs on every second tick at most.
     */
    int tickCount = 0;


    /**
     * Calls initialize(false) on any connectivity or Wi-Fi state broadcast while Wi-Fi is not
     * connected, without the every-second-tick limit that the timer applies.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isWifiConnected(ActivityVideoDetail.this)) {
                initialize(false);
            }
        }
    };

    /**
     * Inserts one play-tracking row through the inherited database helper. Any exception is
     * printed and swallowed, so callers cannot tell whether the row was saved.
     */
    public void saveTracking(EntityTablePlayTracking entityTablePlayTracking) {
        try {
            getHelper().getPlayTrackingDao().insert(entityTablePlayTracking);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
