/*
 * Robolectric tests of the session countdown service, the remaining-time rule of SessionStore,
 * what destroying the service records and does to Wi-Fi, and how the process gets bound to a
 * network. Before each test, setUp clears the static singletons and caps a session at one hour.
 * Each test then works on fresh system services and a known limit. The tests move the timer
 * forward by idling the main looper for set amounts of simulated time. They read the results back
 * through shadows, preferences and the tracking table.
 */
package com.poc.vistaraweb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.util.NetworkRouter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.poc.vistaraweb.helper.WifiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionTimerTest {

    /**
     * Reassigned in every setUp after the singletons are cleared, so they always refer to the
     * services of the current test's application.
     */
    private Application app;
    private ConnectivityManager connectivity;
    private SessionStore session;

    @Before
    public void setUp() {
        // Process-wide singletons keep the first test's system services: start each test afresh
        ReflectionHelpers.setStaticField(ServiceTimerProgress.class, "notificationManager", null);
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkRouter.class, "instance", null);
        ReflectionHelpers.setStaticField(SessionStore.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        session = SessionStore.getInstance();
        // One hour in milliseconds, above every limit the tests set, so the time limit decides the
        // remaining time unless a test lowers this cap.
        session.setMaxSessionDuration(60 * 60 * 1000L);
    }

    @Test
    public void runsInForegroundCountingDownWhileDisconnectedAndStopsWhenTimeIsUp() {
        // A three-second limit, so the four extra seconds idled below carry the clock past the
        // end.
        session.setTimeLimit(3);
        ServiceTimerProgress service = Robolectric.buildService(ServiceTimerProgress.class).create().get();
        // Building and creating the service alone must already put it in the foreground with a
        // notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The countdown text is read from the notification with id 1111, as it stands after one
        // simulated second.
        assertEquals("Session 0:1", shadowOf(notifications).getNotification(1111).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // One plus four seconds is five, past the three-second limit, so by now the service must
        // have stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Paused at a multiple of three seconds left, the timer routed through cellular
        assertTrue(connectivity.getNetworkCapabilities(connectivity.getBoundNetworkForProcess()).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    @Test
    public void remainingTimeIsTheTimeLimitCappedByMaxSessionSinceConfig() throws Exception {
        // 1800 seconds is under the one-hour cap, so the limit decides; the range allows one
        // second lost between setting and reading.
        session.setTimeLimit(1800);
        assertTrue(session.getRemainingTime() >= 1799 && session.getRemainingTime() <= 1800);
        // A one-minute cap is now the smaller bound, so the remaining time drops to about 60
        // seconds.
        session.setMaxSessionDuration(60 * 1000L);
        assertTrue(session.getRemainingTime() >= 59 && session.getRemainingTime() <= 60);
        // The cap counts real time from when it was set, so 1.1 s later the value must have fallen
        // below the 59 to 60 read above.
        Thread.sleep(1100);
        assertTrue(session.getRemainingTime() <= 58);
    }

    @Test
    public void destroyRecordsDisconnectedOnceAndAppliesWifiState() throws Exception {
        session.setTimeLimit(1800);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A configured and enabled network whose SSID matches the one given to WifiHelper, so the
        // test can see whether destroying the service disables it.
        WifiConfiguration box = new WifiConfiguration();
        box.SSID = "\"4gFi-B\"";
        int id = wifi.addNetwork(box);
        wifi.enableNetwork(id, false);
        WifiHelper.getInstance(app).setSsid("\"4gFi-B\"");
        // WifiHelper is told Wi-Fi should be off, which destroy is expected to apply by disabling
        // the network with that SSID.
        WifiHelper.getInstance(app).setEnabled(false);

        // Two full create and destroy cycles, while only one disconnected row is allowed below, so
        // the second destroy must not record again.
        Robolectric.buildService(ServiceTimerProgress.class).create().destroy();
        Robolectric.buildService(ServiceTimerProgress.class).create().destroy();

        assertTrue(AppPreferences.isDisconnected(app));
        // Reads the tracking table through the shared ORMLite helper, which is released once
        // counted.
        Dao<EntityTableTracking, Integer> rows = OpenHelperManager.getHelper(app, DatabaseHandler.class).getTrackingDao().getDao();
        assertEquals(1, rows.countOf());
        assertEquals(1, rows.queryForEq(EntityTableTracking.COLUMN_STATUS, "disconnected").size());
        OpenHelperManager.releaseHelper();
        assertFalse(shadowOf(wifi).isNetworkEnabled(id));
    }

    @Test
    public void bindNetworkBindsTheProcessToWifi() {
        // Runs with the NetworkRouter singleton cleared by setUp, so it binds through this test's
        // connectivity service.
        NetworkRouter.getInstance(app).bindNetwork();
        assertTrue(connectivity.getNetworkCapabilities(connectivity.getBoundNetworkForProcess()).hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
    }
}
