/*
 * Finds and joins a nearby hotspot whose SSID NetworkUtils.isHotspotSsid accepts, then hands off
 * to a delayed hook once a sender is known. initialize turns Wi-Fi on, builds both handlers and
 * calls checkRequirements. Once location permission is held, checkRequirements registers one
 * receiver for scan results and one for network state and queues a scan. Scan results pick the
 * strongest matching network for connectToNetwork, and the state receiver confirms the link and
 * calls connectToSender. WifiHandler runs the timed steps by message code: 100 scans, 101 forces a
 * connection if no confirmation came within seven seconds, and 102 disconnects if that also failed
 * six seconds later.
 */
package com.poc.vistaraweb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.poc.vistaraweb.helper.NetworkUtils;
import com.poc.vistaraweb.helper.VersionUtils;
import com.poc.vistaraweb.helper.WifiHelper;
import com.brasavan.network.base.BaseOrmLiteActivity;
import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.util.AppUtils;
import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WifiConnectActivity extends BaseOrmLiteActivity<DatabaseHandler> {
    /**
     * Minimum milliseconds since LASTCONNECTEDTIME before a hotspot state change is acted on
     * again; a change 500 ms after the last recorded connection is ignored.
     */
    private static final Long reconnectDelay = 800L;
    private WifiHandler wifiHandler;
    private WifiManager wifiManager;
    private boolean resumeFlag;
    private Handler handler;
    private WifiEventReceiver scanReceiver;
    private WifiEventReceiver stateReceiver;
    private SharedPreferences preferences;
    /**
     * SSID last handed to connectToSender; the same SSID arriving again schedules nothing.
     */
    private String connectedSsid;
    /**
     * Key from the latest connectToNetwork call, read by WifiHandler for the forced connect under
     * code 101.
     */
    static String password = "";

    public WifiConnectActivity() {
        resumeFlag = false;
    }

    /**
     * Returns false only when a location permission request had to be made, and then registers
     * nothing. Otherwise it registers both receivers, which also queues the first scan; location
     * being off shows a dialog but does not stop registration.
     */
    protected boolean checkRequirements() {
        if (VersionUtils.getSdkVersion(this.getApplicationContext()) >= 23
                && !checkLocationPermission()) {
            return false;
        }

        isLocationEnabled();
        registerScanReceiver();
        registerStateReceiver();

        return true;
    }

    private void registerScanReceiver() {
        if (scanReceiver == null)
            scanReceiver = new WifiEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, intentFilter);

        // Scanning starts only after the receiver is registered, so the results of the first scan
        // reach it.
        scheduleScan();
    }

    private void registerStateReceiver() {
        if (stateReceiver == null)
            stateReceiver = new WifiEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(stateReceiver, intentFilter);
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        boolean isGPSProviderEnabled = false;
        // Each provider check is wrapped on its own, so a failure counts as that provider being
        // off; with both off the dialog is shown and false returned.
        try {
            isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        boolean isNetworkProviderEnabled = false;
        try {
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }

        if (!isGPSProviderEnabled && !isNetworkProviderEnabled) {
            showLocationDialog();
            return false;
        }
        return true;
    }

    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.please_enable_location)
                .setCancelable(true)
                .setPositiveButton(R.string.share_stop_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.share_stop_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Declining also closes this activity.
                        finish();
                    }
                });
        builder.create().show();
    }

    @TargetApi(23)
    private boolean checkLocationPermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns false right after asking, using request code 100.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    protected void initialize(boolean resume) {
        wifiManager = WifiHelper.getInstance(this).getWifiManager();
        if (!(wifiManager.isWifiEnabled()))
            wifiManager.setWifiEnabled(true);

        // Both handlers must exist before checkRequirements, because registering the scan receiver
        // posts message 100 through wifiHandler.
        handler = new Handler();

        resumeFlag = resume;
        wifiHandler = new WifiHandler(this);
        checkRequirements();
    }

    private void unregisterScanReceiver() {
        // Pending scan messages are dropped first so no scan starts after the receiver is gone;
        // unregisterReceiver throws when the receiver is not registered, and the catch absorbs
        // that.
        cancelScan();
        try {
            if (scanReceiver != null) {
                unregisterReceiver(scanReceiver);
            }
        } catch (Exception e) {
            Log.e("ActivityVideo", "exception while un-registering wifi changes.." + e.getMessage());
        }
    }

    /**
     * Joins the chosen network or confirms an existing link, then arms the forced-connect
     * fallback. A secured network with no key is retried once with the stored password; if none is
     * stored it returns without connecting or queuing another scan.
     */
    public void connectToNetwork(ScanResult scanResult, String key) {
        password = key;
        Log.wtf("ActivityVideo", "Password : <hidden>");
        Log.wtf("ActivityVideo", "Result : " + scanResult.capabilities);
        // Secured network without a key: retry with the stored password, if one is stored
        if ((scanResult.capabilities.toUpperCase().contains("WEP")
                || scanResult.capabilities.toUpperCase().contains("WPA"))
                && StringUtils.isEmpty(key)) {
            key = AppPreferences.getWifiPassword(WifiConnectActivity.this);
            if (!StringUtils.isEmpty(key))
                connectToNetwork(scanResult, key);
            return;
        }
        boolean successfullyConnected = false;
        WifiInfo connInfo = wifiManager.getConnectionInfo();

        // Scanning stops while connecting; a failed attempt restarts it through checkRequirements.
        unregisterScanReceiver();

        if (connInfo.getSSID().equals(scanResult.SSID)) {
            Log.d("ActivityVideo", "Already connected to VuShare, add sender Files listing fragment");
            successfullyConnected = true;
            connectToSender(scanResult.SSID);
        } else {
            scanResult.SSID.split("-");

            int attemptsToConnect = 0;
            // With the attempt limit of 1 this loop runs its body once.
            do {
                attemptsToConnect++;
                successfullyConnected = NetworkUtils.connectToWifi(wifiManager, scanResult, false, scanResult.capabilities.toUpperCase().contains("WEP")
                        || scanResult.capabilities.toUpperCase().contains("WPA"), key);
                Log.e("ActivityVideo", "connection attempt to VuShare wifi is "
                        + ((successfullyConnected) ? "success!!!" : "FAILED..!!!"));
            } while (!successfullyConnected && (attemptsToConnect < 1));
        }

        // On success message 101 is queued for seven seconds; the state receiver removes it if it
        // sees the supplicant reach COMPLETED first.
        if (!successfullyConnected)
            checkRequirements();
        else {
            // Verify the connection later and fall back to a forced connect
            Message message = wifiHandler.obtainMessage(101);
            message.obj = scanResult;
            wifiHandler.sendMessageDelayed(message, 7000L);
        }
    }

    /**
     * Needs sender info for the SSID, then runs the delayed task two seconds later, once per
     * distinct SSID in a row.
     */
    private void connectToSender(String VuShareName) {
        if (NetworkUtils.getSenderInfo(VuShareName) == null) {
            Log.e("Download", "Sender info not available");
            return;
        }

        if (VuShareName.equals(connectedSsid))
            return;
        this.connectedSsid = VuShareName;
        scheduleDelayedTask();
    }

    @Override
    protected void onResume() {

        // When the debug flag is set, drops the current Wi-Fi link once and clears the flag,
        // before the base class resumes.
        if (AppUtils.debug) {
            wifiManager = WifiHelper.getInstance(this).getWifiManager();
            wifiManager.disconnect();
            AppUtils.debug = false;
        }
        super.onResume();
    }

    private void scheduleDelayedTask() {
        // handler stays null until initialize has run, so an earlier call schedules nothing.
        if (handler != null && delayedTask != null)
            handler.postDelayed(delayedTask, 2000L);
    }

    private Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            runDelayedTask();
        }
    };

    /**
     * Does nothing here; being protected, a subclass can override it to act once a sender is
     * reached.
     */
    protected void runDelayedTask() {

    }

    /**
     * Stops scanning and detaches both receivers; each step tolerates a receiver that is not
     * registered.
     */
    protected void cleanup(boolean resume) {
        unregisterScanReceiver();
        unregisterStateReceiver();
    }

    private void unregisterStateReceiver() {
        try {
            if (stateReceiver != null) {
                unregisterReceiver(stateReceiver);
            }
        } catch (Exception e) {
            Log.e("ActivityVideo", "exception while un-registering NW changes.." + e.getMessage());
        }
    }

    private void scheduleScan() {
        // Removing first keeps at most one scan request queued; the scan starts 500 ms later.
        wifiHandler.removeMessages(100);
        wifiHandler.sendMessageDelayed(wifiHandler.obtainMessage(100), 500);
    }

    private void cancelScan() {
        if (wifiHandler != null)
            wifiHandler.removeMessages(100);
    }

    /**
     * One class serves both registrations and branches on the action.
     */
    private class WifiEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scan results are ignored while already on a hotspot.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && !NetworkUtils.isConnectedToHotspot(getApplicationContext())) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                List<ScanResult> scanResultList = wifiManager.getScanResults();
                Log.i("wifiStat", "...." + scanResultList.size());
                // Strongest signal first
                Collections.sort(scanResultList, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult lhs, ScanResult rhs) {
                        // Sorts by descending signal level: for levels -40 and -70, compare
                        // returns -70 - (-40) = -30, so -40 comes first.
                        return rhs.level - lhs.level;
                    }
                });
                Log.i("wifiStat", "...." + scanResultList.size());
                // Only the first, strongest hotspot is tried; when none matches another scan is
                // queued.
                for (ScanResult scanResult : scanResultList) {
                    if (NetworkUtils.isHotspotSsid(scanResult.SSID)) {
                        connectToNetwork(scanResult, null);
                        return;
                    }
                }

                scheduleScan();
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    SupplicantState supl_state = wifiInfo.getSupplicantState();
                    Log.d("ActivityVideo", "NETWORK_STATE_CHANGED_ACTION, ssid: " + wifiInfo.getSSID()
                            + ", ap ip: " + NetworkUtils.getApIpAddress(getApplicationContext())
                            + ", sup state: " + supl_state);
                    if (preferences == null)
                        preferences = getSharedPreferences(getPackageName(), 0);
                    if (NetworkUtils.isHotspotSsid(wifiInfo.getSSID())
                            && ((System.currentTimeMillis() - preferences.getLong("LASTCONNECTEDTIME", 0)) >= reconnectDelay)) {
                        if (supl_state.equals(SupplicantState.COMPLETED)) {
                            WifiHelper.getInstance(WifiConnectActivity.this).setSsid(wifiInfo.getSSID());
                            // The link is confirmed, so the pending forced connect and give-up
                            // messages are cancelled before the time is recorded.
                            wifiHandler.removeMessages(101);
                            wifiHandler.removeMessages(102);
                            String receiverAddress = NetworkUtils.getApIpAddress(getApplicationContext());
                            preferences.edit().putLong("LASTCONNECTEDTIME", System.currentTimeMillis()).commit();
                            Log.d("ActivityVideo", "client connected to VuShare hot spot. AP ip address: " + receiverAddress);
                            connectToSender(wifiInfo.getSSID());
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the activity weakly so queued delayed messages do not keep it reachable; once it is
     * collected, messages are dropped.
     */
    public static class WifiHandler extends Handler {
        public static boolean isActive = false;

        private WeakReference<WifiConnectActivity> activityRef;

        WifiHandler(WifiConnectActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void handleMessage(Message msg) {
            WifiConnectActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Start a Wi-Fi scan
                case 100: {
                    if (activity.wifiManager != null)
                        activity.wifiManager.startScan();
                }
                break;
                // Force a connection to the sender's hotspot
                case 101: {
                    Log.e("ActivityVideo", "cant connect to sender's hotspot by increasing priority, try the dirty way..");
                    ScanResult result = (ScanResult) msg.obj;
                    // The true argument selects the forced path; its outcome is stored through
                    // WifiHelper, and a give-up check is queued for six seconds either way.
                    boolean success = NetworkUtils.connectToWifi(activity.wifiManager, result, true,
                            result.capabilities.toUpperCase().contains("WEP")
                                    || result.capabilities.toUpperCase().contains("WPA"), password);

                    WifiHelper.getInstance(activity).setEnabled(success);
                    Message giveUpMessage = obtainMessage(102);
                    giveUpMessage.obj = msg.obj;
                    sendMessageDelayed(giveUpMessage, 6000);
                }
                break;
                // Give up and disconnect if still not connected
                case 102: {
                    // Disconnects only if still off the hotspot and the activity is not closing.
                    if (!NetworkUtils.isConnectedToHotspot(activity) && !activity.isFinishing()) {
                        Log.e("ActivityVideo", "Even the dirty hack couldn't do it, prompt user to chose it from"
                                + "WIFI settings..");
                        activity.wifiManager.disconnect();
                    }
                }
                break;
            }
        }
    }
}
