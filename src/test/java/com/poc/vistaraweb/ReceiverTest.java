/*
 * Drives ReceiverActivity under Robolectric against the stub servers. Wi-Fi scans and connection
 * broadcasts are faked on the shadow WifiManager, and the main looper's clock is moved by fixed
 * steps so the activity's delayed scans, forced connects and give-up checks run on cue. setUp
 * clears the WifiHelper singleton and stores a Wi-Fi password before each test, because the box
 * network is not tried without one. The tests cover joining the strongest box network and fetching
 * its config, the reconnect-delay path, the location permission and dialog, the update dialog and
 * the timeout dialog. join and idle are the shared steps that feed connection events and time to
 * the activity.
 */
package com.poc.vistaraweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.service.SessionStore;
import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.WifiHelper;
import com.poc.vistaraweb.service.ServiceTimerProgress;
import com.poc.vistaraweb.ui.videos.ActivityVideos;
import com.vuscreen.common.rider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /** Counts WifiManager.disconnect(), which Robolectric's own shadow does not record. */
    @Implements(WifiManager.class)
    public static class CountingWifiManager extends ShadowWifiManager {
        /**
         * Static, so it keeps counting across shadow instances; the test that reads it sets it to
         * zero first.
         */
        static int disconnects;

        @Implementation
        protected boolean disconnect() {
            // Counts the call and reports success without running the shadow's own disconnect.
            disconnects++;
            return true;
        }
    }

    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        // Starts the stub servers that the config fetch talks to.
        StubServers.startAll();
        // Clears WifiHelper's static singleton so a helper made for an earlier test's application
        // is not reused here.
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Granted by default so scanning proceeds; the permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The password the box network is joined with; it shows up below as the quoted pre-shared
        // key.
        AppPreferences.setWifiPassword(app, "box-pass");
    }

    @Test
    public void joinsStrongestBoxWifiFetchesConfigAndOpensVideos() throws Exception {
        // Starts with Wi-Fi off to show that the activity turns it on during setup.
        wifiManager.setWifiEnabled(false);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(network("Cafe", -30)));
        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
        assertTrue(wifiManager.isWifiEnabled());
        // One scan round with only a non-box network in range: nothing gets configured or enabled.
        idle(600);
        assertEquals(null, shadowOf(wifiManager).getLastEnabledNetwork());
        // Scans repeat until one holds the box's network
        shadowOf(wifiManager).setScanResults(Arrays.asList(network("Cafe", -30), network("4gFi-A", -80), network("4gFi-B", -50)));
        idle(600);

        // The configuration of the network last enabled shows which scan result was chosen. Of the
        // two box networks, the one at -50 dBm beat the one at -80, and the other network was
        // skipped even though it was strongest at -30.
        WifiConfiguration tried = shadowOf(wifiManager).getWifiConfiguration(shadowOf(wifiManager).getLastEnabledNetwork().first);
        // SSID and key are stored wrapped in double quotes, as WifiConfiguration takes text
        // values.
        assertEquals("\"4gFi-B\"", tried.SSID);
        assertEquals("\"box-pass\"", tried.preSharedKey);

        join("4gFi-B");
        // The completed connection is stamped under LASTCONNECTEDTIME in the preferences file
        // named after the package.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getLong("LASTCONNECTEDTIME", 0) > 0);
        idle(2000);
        // Waits in real time, up to 10 s (100 × 100 ms), for the activity to finish once the
        // config fetch from the stub server is done.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertEquals(ActivityVideos.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ServiceTimerProgress.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The partner, registration id and server device id are copied from the stub server's ping
        // settings into preferences.
        assertEquals(StubServers.setting("ping.partner"), AppPreferences.getPartner(app));
        assertEquals(StubServers.setting("ping.reg_id"), AppPreferences.getRegId(app));
        assertEquals(StubServers.setting("ping.serverDeviceId"), AppPreferences.getServerDeviceId(app));
        // The new session has a 36-character id and more than 1790 left on its remaining time.
        assertEquals(36, SessionStore.getInstance().getSessionId().length());
        assertTrue(SessionStore.getInstance().getRemainingTime() > 1790);

        // The completed connection cancelled the forced connect: the network was added once only
        idle(8000);
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
    }

    @Test
    public void boxWifiIsNotTriedWithNoPasswordStored() {
        // An empty password must keep the box network from being tried even though it is in range.
        AppPreferences.setWifiPassword(app, "");
        shadowOf(wifiManager).setScanResults(Collections.singletonList(network("4gFi-B", -50)));
        Robolectric.buildActivity(ReceiverActivity.class).setup();
        idle(600);
        // No network was ever enabled, so no connect attempt was made.
        assertEquals(null, shadowOf(wifiManager).getLastEnabledNetwork());
    }

    @Test
    @Config(shadows = CountingWifiManager.class)
    public void connectionWithinReconnectDelayIsIgnoredSoForcedConnectThenGiveUpRun() {
        // Reset because the counter is static and would keep counts from an earlier test in the
        // same JVM.
        CountingWifiManager.disconnects = 0;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(network("4gFi-B", -50)));
        Robolectric.buildActivity(ReceiverActivity.class).setup();
        idle(600);
        // Stamping the last connection as now puts the join below inside the reconnect delay, so
        // the activity ignores it.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putLong("LASTCONNECTEDTIME", System.currentTimeMillis()).commit();
        join("4gFi-B");

        // After 7 s the forced connect has run: it added the network a second time, giving two
        // configurations, and disconnected once.
        idle(7000);
        assertEquals(2, wifiManager.getConfiguredNetworks().size());
        assertEquals(1, CountingWifiManager.disconnects);

        // The forced connect did not take either: the give-up check disconnects
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idle(6000);
        // The give-up check made the second disconnect.
        assertEquals(2, CountingWifiManager.disconnects);
    }

    @Test
    public void locationPermissionIsRequestedAndLocationDialogShown() {
        // Denied here so the activity has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
        // The activity requested coarse location and, without it, registered no receiver for scan
        // results.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off makes the next activity show its enable-location dialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(ReceiverActivity.class).setup();
        // With the permission granted, the second activity shows the dialog with the
        // please_enable_location text and now listens for scan results.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.please_enable_location), message.getText().toString());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    @Test
    public void updateDialogOpensStorePageOrGoesOnWhenCancelled() {
        // With the upgrade flag set, the update dialog comes first; Wi-Fi starts off to show that
        // the Wi-Fi step waits for the dialog.
        AppPreferences.setUpgrade(app, true);
        wifiManager.setWifiEnabled(false);
        Robolectric.buildActivity(ReceiverActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        // An optional update clears the flag as soon as its dialog is shown.
        assertFalse(AppPreferences.isUpgrade(app));
        assertFalse(wifiManager.isWifiEnabled());
        // Cancelling lets setup go on, which turns Wi-Fi on; idle(0) runs the posted work without
        // moving the clock.
        dialog.cancel();
        idle(0);
        assertTrue(wifiManager.isWifiEnabled());

        // A mandatory update: the dialog can't be cancelled and the flag stays
        app.getSharedPreferences("mypref", 0).edit().putBoolean("upgrade", true).putBoolean("cancellable", false).commit();
        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertTrue(AppPreferences.isUpgrade(app));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void timeoutDialogButtonsCallTheirListeners() {
        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
        // clicks[0] counts the first listener and clicks[1] the second; it is an array so the
        // lambdas can change it.
        final int[] clicks = new int[2];
        CommonUtils.showTimeoutDialog(activity, v -> clicks[0]++, v -> clicks[1]++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The try button calls the first listener and dismisses its dialog.
        dialog.findViewById(R.id.btnTry).performClick();
        assertFalse(dialog.isShowing());
        CommonUtils.showTimeoutDialog(activity, v -> clicks[0]++, v -> clicks[1]++);
        // A new dialog is shown so that the exit button is pressed on a live one; in the end each
        // listener ran exactly once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }

    /**
     * Builds a scan result with the given SSID and signal level in dBm; the WPA2-PSK capabilities
     * mark it as a secured network.
     */
    private static ScanResult network(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }

    /** The Wi-Fi reports a completed connection to the network. */
    private void join(String ssid) {
        // The connection info is set before the broadcast, so a receiver reading it sees this SSID
        // in the COMPLETED supplicant state.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast carries a connected Wi-Fi NetworkInfo; idle(0) then delivers it to the
        // registered receivers.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs, in order, every task
        // due by then; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
