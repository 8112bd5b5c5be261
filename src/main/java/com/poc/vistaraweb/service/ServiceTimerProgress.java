/*
 * Foreground service that runs a one-second ticker on a main-thread Handler. Each tick adds one to
 * the elapsed seconds shown in the notification. While SessionStore reports a connection,
 * remaining is refreshed from it and traffic is routed over wifi once. While disconnected,
 * remaining counts down locally, traffic switches to cellular, and TrackingSync runs every third
 * second. The service stops itself when remaining drops below zero, and a "disconnected" row is
 * written to the ORMLite tracking table on destroy or task removal.
 */
package com.poc.vistaraweb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.poc.vistaraweb.helper.WifiHelper;
import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.service.TrackingSync;
import com.brasavan.network.util.NetworkRouter;
import com.vuscreen.common.rider.R;

public class ServiceTimerProgress extends OrmLiteBaseService {

    private static NotificationManager notificationManager = null;
    private static NotificationChannel notificationChannel = null;
    private Context context;
    private ApplicationInfo appInfo = null;
    /**
     * The initializer reads SessionStore, but onCreate resets elapsed to 0, so the shown time
     * starts from zero.
     */
    private long elapsed = SessionStore.getInstance().getElapsedTime();
    private long remaining = 0;
    private Handler handler;
    /**
     * trackingActive records which network route was last applied, so the router is called only
     * when the state changes.
     */
    private boolean paused, trackingActive;
    boolean initialized = false;

    /**
     * The ticker reposts itself only while elapsed and remaining are both non-negative. Otherwise
     * it calls stopSelf, and onDestroy removes any pending callback.
     */
    Runnable ticker = new Runnable() {
        @Override
        public void run() {
            elapsed = elapsed + 1;
            // While disconnected, count down and sync tracking every third second
            if (!SessionStore.getInstance().isConnected()) {
                remaining = remaining - 1;
                paused = true;
            } else {
                paused = false;
                // While connected, the value comes from SessionStore each tick, so a later
                // disconnected countdown starts from the last value read.
                remaining = SessionStore.getInstance().getRemainingTime();
            }
            if (elapsed >= 0 && remaining >= 0) {
                if (paused) {
                    // Sync runs when the counted-down value is divisible by 3. For example, from
                    // 10 the ticks give 9 (sync), 8, 7, 6 (sync), and so on to 0 (sync), then -1
                    // stops the service.
                    if (remaining % 3 == 0) {
                        // The switch to cellular happens on the first sync tick after a
                        // disconnect, which may be up to two ticks later, not on the first
                        // disconnected tick.
                        if (trackingActive) {
                            NetworkRouter.getInstance(context).routeThroughCellular();
                            trackingActive = false;
                        }
                        TrackingSync.getInstance().syncTracking(context);
                    }
                } else {
                    if (!trackingActive) {
                        NetworkRouter.getInstance(context).routeThroughWifi();
                        trackingActive = true;
                    }
                }
                updateNotification(formatTime(elapsed));
                // Reposting 1000 ms after each run lets the handler's delays add up, so elapsed
                // may trail wall-clock time.
                handler.postDelayed(this, 1000);
            } else {
                ServiceTimerProgress.this.stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // The no-argument Handler binds to the current thread's Looper, and onCreate runs on
            // the main thread, so ticker runs there too.
            handler = new Handler();
            // Starting true means the first connected tick does not call routeThroughWifi.
            trackingActive = true;
            // Posting before remaining and context are set is fine, because the runnable cannot
            // run until onCreate returns on the same looper.
            handler.postDelayed(ticker, 1000);
            remaining = SessionStore.getInstance().getRemainingTime();
            elapsed = 0;
            try {
                appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }
            context = this;
            // Uses notification id 1111, the same id updateNotification reuses, so each tick
            // replaces the foreground notification.
            startForegroundNotification();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates a killed service, and onCreate then runs again
        // and resets elapsed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("ServiceTimer", "onTaskRemoved");
        // The disconnected flag stops a second "disconnected" row when both onTaskRemoved and
        // onDestroy run.
        if (!AppPreferences.isDisconnected(this)) {
            sendConnectionState(false);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Log.i("ServiceTimer", "onDestroy");
        super.onDestroy();
        // Removing the callback stops the ticker from posting itself again after the service is
        // gone.
        handler.removeCallbacks(ticker);
        if (!AppPreferences.isDisconnected(this)) {
            sendConnectionState(false);
        }
        WifiHelper.getInstance(this).applyWifiState();
        SessionStore.getInstance().setActiveSession(null);
    }

    /**
     * true records "connected" and clears the disconnected flag; false records "disconnected" and
     * sets it. The flag is updated before the insert, so it changes even if the database write
     * throws.
     */
    public void sendConnectionState(boolean initialise) {
        EntityTableTracking entityTableTracking = new EntityTableTracking();
        entityTableTracking.setUser("client");
        entityTableTracking.setTrackingType("initialize");
        if (!initialise) {
            entityTableTracking.setStatus("disconnected");
            AppPreferences.setDisconnected(this, true);
        } else {
            entityTableTracking.setStatus("connected");
            AppPreferences.setDisconnected(this, false);
        }
        try {
            entityTableTracking.setAndroidId(SessionStore.getInstance().getDeviceId());
            entityTableTracking.setTimestamp(System.currentTimeMillis());
            OpenHelperManager.getHelper(this, DatabaseHandler.class).getTrackingDao().insert(entityTableTracking);
            OpenHelperManager.releaseHelper();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startForegroundNotification() {
        startForeground(1111, buildNotification(formatTime(elapsed)));
    }

    /**
     * The manager is cached in a static field on first use and shared by all instances.
     */
    private static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private Notification buildNotification(String contentText) {
        CharSequence contentTitle = getText(R.string.app_name);

        Notification notification;
        // From Android O, a channel must exist before notifying. Creating one with an existing id
        // updates it, so the description changes to the latest text on every tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager(this).createNotificationChannel(createChannel(contentText));
            Notification.Builder builder = new Notification.Builder(this, "channel")
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.launcher)
                    .setChannelId("channel");
            notification = builder.build();
        } else {
            // Below Android O, NotificationCompat ignores the channel id.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel")
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.launcher);
            notification = mBuilder.build();
        }
        return notification;
    }

    /**
     * Reuses the static channel when present, and both branches apply the same settings.
     */
    private static NotificationChannel createChannel(String contentText) {
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel("channel", "TIMER", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(contentText);
            notificationChannel.enableLights(true);
            notificationChannel.setSound(null, null);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        } else {
            notificationChannel.setDescription(contentText);
            notificationChannel.enableLights(true);
            notificationChannel.setSound(null, null);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }
        return notificationChannel;
    }

    private void updateNotification(String contentText) {
        String text = "Session " + contentText;
        showNotification(this, 1111, buildNotification(text));
    }

    private static void showNotification(Context context, int id, Notification notification) {
        getNotificationManager(context).notify(id, notification);
    }

    /**
     * No zero padding and no hours: 125 gives minutes 2, seconds 5 and the text "2:5", while 3725
     * gives "62:5".
     */
    private String formatTime(long sec) {
        int seconds = (int) (sec % 60);
        int minutes = (int) (sec / 60);

        return minutes + ":" + seconds;
    }
}
