/*
 * Exercises the app's notification paths under Robolectric against the stub servers: the reminder
 * dialog on leaving the videos screen, the alarm that fires and posts a notification, Firebase
 * pushes, token registration and dismissal reporting. Alarms and notifications are read back from
 * the shadow AlarmManager and NotificationManager, and pending intents are unwrapped to their
 * saved intents to check targets and extras. Replies to the stub NotificationServer happen on
 * other threads, so await polls its records while idling the main looper. The servers are started
 * once for the class, and NotificationHelper's cached manager is cleared before each test.
 */
package com.poc.vistaraweb.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.service.SessionStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.poc.vistaraweb.MainActivity;
import com.poc.vistaraweb.broadcast.AlarmBroadcast;
import com.poc.vistaraweb.broadcast.NotificationBroadcastReceiver;
import com.poc.vistaraweb.service.firebase.MyFirebaseInstanceIDService;
import com.poc.vistaraweb.service.firebase.MyFirebaseMessagingService;
import com.poc.vistaraweb.ui.videos.ActivityVideos;
import com.vuscreen.common.rider.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.NotificationServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; every test reads the same server's shared records.
        StubServers.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // NotificationHelper keeps the first manager it got; each test has a new application.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    // Job 1: back on the videos screen, choosing a day and Done schedules the reminder and closes.
    @Test
    public void reminderDialogSchedulesTheReminderOnDone() {
        ActivityVideos videos = notReceiving();
        // "enabled" is set true here so the test can show that Done turns it off.
        PreferenceManager.getDefaultSharedPreferences(videos).edit().putBoolean("enabled", true).apply();
        // The time is taken just before and just after back is pressed, so the picker's time
        // matches one of them even if the minute turns in between.
        String before = new SimpleDateFormat("h:m a").format(new Date());
        videos.onBackPressed();
        String after = new SimpleDateFormat("h:m a").format(new Date());
        // With receiving off, back on the videos screen shows the reminder dialog.
        Dialog dialog = reminder();
        assertTrue(dialog.isShowing());
        // Day one starts selected, which the red border shows.
        assertTrue(isRed(dialog, R.id.tv_day_one));
        NumberPicker hour = dialog.findViewById(R.id.number_picker_hr);
        NumberPicker minute = dialog.findViewById(R.id.number_pcker_min);
        NumberPicker amPm = dialog.findViewById(R.id.number_picker_am_pm);
        // Rebuilt in the same h:m a form, reading 0 on the am/pm picker as AM and 1 as PM.
        String shown = hour.getValue() + ":" + minute.getValue() + " " + (amPm.getValue() == 0 ? "AM" : "PM");
        // The formatter prints 12 for the twelve o'clock hour while the hour picker holds 0, so
        // "12:" is swapped for "0:" before comparing; the message argument shows the picker's
        // value on failure.
        assertTrue(shown, Arrays.asList(before.replaceFirst("^12:", "0:"), after.replaceFirst("^12:", "0:")).contains(shown));

        // Days are single choice: picking day three moves the red border off day one.
        dialog.findViewById(R.id.tv_day_three).performClick();
        assertTrue(isRed(dialog, R.id.tv_day_three));
        assertFalse(isRed(dialog, R.id.tv_day_one));
        ((EditText) dialog.findViewById(R.id.et_custom_day)).setText("5");
        assertTrue(isRed(dialog, R.id.et_custom_day));
        assertFalse(isRed(dialog, R.id.tv_day_three));
        hour.setValue(7);
        minute.setValue(30);
        amPm.setValue(1);
        dialog.findViewById(R.id.btn_done).performClick();

        // Done scheduled one wake-up alarm. For day 5 at 7:30 PM that is the coming midnight plus
        // 4 days and 19.5 hours, as the computeTimeMillis test traces.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(videos.computeTimeMillis(5, 7, 30, "PM"), alarm.getTriggerAtMs());
        // The pending intent targets AlarmBroadcast and carries the fixed title, with its trailing
        // space, and the fixed description.
        Intent extras = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmBroadcast.class.getName(), extras.getComponent().getClassName());
        assertEquals("Reload entertainment ", extras.getStringExtra("title"));
        assertEquals("Thanks for downloading the app", extras.getStringExtra("description"));
        // Done also turns "enabled" off, marks "Disconnected" in "mypref", stops tracking, and
        // closes both the dialog and the screen.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(videos).getBoolean("enabled", true));
        assertTrue(prefs().getBoolean("Disconnected", false));
        assertFalse(SessionStore.getInstance().getTrackingEnabled());
        assertFalse(dialog.isShowing());
        assertTrue(videos.isFinishing());
    }

    @Test
    public void reminderDialogCancelClosesWithoutReminder() {
        ActivityVideos videos = notReceiving();
        videos.onBackPressed();
        // reminder() still finds the dialog after cancel, because the shadow keeps dismissed
        // dialogs in its shown list.
        reminder().findViewById(R.id.btn_cancel).performClick();
        assertFalse(reminder().isShowing());
        assertTrue(videos.isFinishing());
        // Cancel schedules no alarm.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    // computeTimeMillis: the coming midnight plus the chosen day (1 = tomorrow), hour, minute, AM/PM.
    @Test
    public void computeTimeMillisCountsFromTheComingMidnight() {
        // Built but not set up, since only the method is called and no screen lifecycle is needed.
        ActivityVideos videos = Robolectric.buildActivity(ActivityVideos.class).get();
        // The same base as the method: tomorrow at 00:00:00.000 local time.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long base = midnight.getTimeInMillis();
        // Day 2 is one day past the base plus 15:15, so 86,400,000 + 15 × 3,600,000 + 15 × 60,000
        // = 141,300,000 ms.
        assertEquals(base + 141_300_000L, videos.computeTimeMillis(2, 3, 15, "PM"));
        // Day 1 adds no day; 3:15 AM is 3 × 3,600,000 + 900,000 = 11,700,000 ms.
        assertEquals(base + 11_700_000L, videos.computeTimeMillis(1, 3, 15, "AM"));
        // Hour 0 with PM is noon: 12 hours, or 43,200,000 ms.
        assertEquals(base + 43_200_000L, videos.computeTimeMillis(1, 0, 0, "PM"));
        // Day 100 is 99 whole days past the base; the long literals keep 8,553,600,000 from
        // overflowing int.
        assertEquals(base + 99L * 86_400_000L, videos.computeTimeMillis(100, 0, 0, "AM"));
    }

    // Job 2: the alarm firing shows the notification; its tap opens MainActivity.
    @Test
    public void firedAlarmShowsAClearableNotification() {
        // Schedules an alarm a minute ahead with a non-sticky subcategory and no image.
        AlarmScheduler.setAlarm(app, System.currentTimeMillis() + 60_000, "Reload entertainment ", "Thanks", "12", "cleanable", "", 0);
        // fireAlarm sends the alarm's pending intent at once; idle then runs the AlarmBroadcast it
        // reaches.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Notifications are posted under id 121.
        Notification shown = notifications().getNotification(121);
        assertEquals("Reload entertainment ", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Thanks", shown.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_NO_CLEAR is unset, so the user can clear it.
        assertEquals(0, shown.flags & Notification.FLAG_NO_CLEAR);
        // Clearing it sends id "12" to NotificationBroadcastReceiver, and tapping it opens
        // MainActivity.
        Intent dismissal = shadowOf(shown.deleteIntent).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), dismissal.getComponent().getClassName());
        assertEquals("12", dismissal.getStringExtra("id"));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    // The sticky rule and the empty-field rule of AlarmBroadcast.
    @Test
    public void stickyCannotBeClearedAndEmptyFieldsShowNothing() {
        // Called directly, so the extras reach onReceive without any alarm.
        AlarmBroadcast receiver = new AlarmBroadcast();
        // An empty subcategory, an empty title or an empty description each leave nothing posted.
        receiver.onReceive(app, alarmIntent("T", "D", ""));
        receiver.onReceive(app, alarmIntent("", "D", "sticky"));
        receiver.onReceive(app, alarmIntent("T", "", "sticky"));
        assertEquals(0, notifications().size());

        // The subcategory is compared ignoring case: "STICKY" sets FLAG_NO_CLEAR and attaches no
        // delete intent.
        receiver.onReceive(app, alarmIntent("T", "D", "STICKY"));
        Notification sticky = notifications().getNotification(121);
        assertEquals(Notification.FLAG_NO_CLEAR, sticky.flags & Notification.FLAG_NO_CLEAR);
        assertNull(sticky.deleteIntent);
    }

    // With an image URL the notification is posted once Glide has the bitmap.
    @Test
    public void imageNotificationWaitsForItsBitmap() {
        // A file URI to a PNG among the module's resources, resolved from the working directory.
        String image = new File("src/main/res/drawable/resumemovie.png").toURI().toString();
        NotificationHelper.showNotification(app, "T", "D", "3", image, true, 0);
        // Nothing is posted until the image has loaded.
        assertEquals(0, notifications().size());
        await(() -> notifications().size() > 0);
        Notification shown = notifications().getNotification(121);
        // The loaded bitmap is set as the big picture.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
    }

    // Job 3: a push with a positive invokeTimestamp schedules the alarm for then and reports "received".
    @Test
    public void pushWithATimeSchedulesItAndReportsReceived() {
        // One hour ahead.
        long at = System.currentTimeMillis() + 3_600_000;
        // The push arrives as a JSON string under the tb_message data key (see push).
        push("{\"id\":\"push-1\",\"title\":\"New films\",\"description\":\"Watch now\",\"subCategory\":\"sticky\",\"imageUrl\":\"\",\"invokeTimestamp\":" + at + "}");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm fires exactly at invokeTimestamp and carries the push's fields; nothing is
        // shown yet.
        assertEquals(at, alarm.getTriggerAtMs());
        Intent extras = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("New films", extras.getStringExtra("title"));
        assertEquals("sticky", extras.getStringExtra("subcategory"));
        assertEquals(0, notifications().size());
        // The received status reaches the server on another thread, so it is awaited.
        await(() -> status("push-1", "received"));

        push("{\"id\":\"push-4\",\"title\":\"Later\",\"description\":\"D\",\"subCategory\":\"news\",\"invokeTimestamp\":" + (at + 60_000) + "}");
        // A second timed push with another id adds an alarm rather than replacing the first,
        // giving two scheduled.
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    // Without a time it shows now when subCategory is set, nothing when not; a notification part shows as is.
    @Test
    public void pushWithoutATimeShowsNowUnlessSubCategoryIsEmpty() {
        // No time and an empty subCategory: nothing is shown and no alarm is set, yet the push is
        // still reported received.
        push("{\"id\":\"push-2\",\"title\":\"Quiet\",\"description\":\"D\",\"subCategory\":\"\"}");
        assertEquals(0, notifications().size());
        assertNull(alarms().peekNextScheduledAlarm());
        await(() -> status("push-2", "received"));

        // With a subCategory and no time, the notification is shown synchronously.
        push("{\"id\":\"push-3\",\"title\":\"Now\",\"description\":\"D\",\"subCategory\":\"news\"}");
        assertEquals("Now", notifications().getNotification(121).extras.getString(Notification.EXTRA_TITLE));

        // A message with a notification part and no data is shown with its title and body as
        // given.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), new RemoteMessage.Notification("Hello", "Body")));
        Notification shown = notifications().getNotification(121);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    // Job 4: a token refresh stores the token and registers it; the "200" answer sets the flag.
    @Test
    public void tokenRefreshRegistersTheToken() {
        // The current token, which the service is expected to store.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Set true first, so the test shows that the refresh clears it.
        prefs().edit().putBoolean("gcmRegistered", true).commit();
        // onTokenRefresh stores the token and clears the flag before returning.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(token, prefs().getString("gcmToken", null));
        assertFalse(prefs().getBoolean("gcmRegistered", true));

        // The flag turns true again only after the server answers, and the server recorded the
        // app's package for this token.
        await(() -> prefs().getBoolean("gcmRegistered", false));
        assertEquals(app.getPackageName(), NotificationServer.REGISTRATIONS.get(token).get("package"));
    }

    // Job 5: dismissing a clearable notification syncs tracking and reports "dismissed".
    @Test
    public void dismissalSyncsTrackingAndReportsDismissed() throws Exception {
        // Both notifications use id 121, so the second replaces the first; its tap intent carries
        // dismiss-1.
        NotificationHelper.showNotification(app, "T", "D", "dismiss-0", "", true, 0);
        NotificationHelper.showNotification(app, "T", "D", "dismiss-1", "", true, 0);
        assertEquals("dismiss-1", shadowOf(notifications().getNotification(121).contentIntent).getSavedIntent().getStringExtra("id"));
        // Sending the delete intent acts as the user clearing the notification; idle delivers it
        // to the receiver.
        notifications().getNotification(121).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> status("dismiss-1", "dismissed"));
        // The tracking sync shows up as a log entry under the Tracking tag.
        await(() -> !ShadowLog.getLogsForTag("Tracking").isEmpty());
    }

    /** The videos screen, once receiving is off (the screen turns it on as it loads). */
    private static ActivityVideos notReceiving() {
        ActivityVideos videos = Robolectric.buildActivity(ActivityVideos.class).setup().get();
        AppPreferences.setReceiving(videos, false);
        return videos;
    }

    /** The reminder dialog among those shown (the videos screen may also ask for location). */
    private static Dialog reminder() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the reminder dialog has a btn_done view.
            if (dialog.findViewById(R.id.btn_done) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no reminder dialog");
    }

    private static boolean isRed(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // A shared ConstantState means the background came from the red-border drawable, which
        // marks the selected choice.
        return view.getBackground().getConstantState()
                == view.getContext().getDrawable(R.drawable.rectangular_red_border).getConstantState();
    }

    private Intent alarmIntent(String title, String description, String subcategory) {
        // Targets AlarmBroadcast like a real alarm intent, with the id fixed at "9".
        return new Intent(app, AlarmBroadcast.class).putExtra("title", title).putExtra("description", description)
                .putExtra("subcategory", subcategory).putExtra("id", "9");
    }

    private void push(String message) {
        // Each push goes to a newly set up service as the tb_message data entry, with no
        // notification part.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("tb_message", message), null));
    }

    private static boolean status(String id, String status) {
        // STATUSES is read under its own lock because the server side may add entries at the same
        // time.
        synchronized (NotificationServer.STATUSES) {
            for (Map<?, ?> sent : NotificationServer.STATUSES) {
                // Counts only when both the id and the status match, so another status for the
                // same id does not satisfy it.
                if (id.equals(sent.get("id")) && status.equals(sent.get("status"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds (server answers, Glide's callback), at most 20 s. */
    private static void await(BooleanSupplier condition) {
        // Up to 400 rounds of 50 ms, 20 s in all; each round idles the main looper so callbacks
        // posted from other threads run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check, so a timeout fails as an assertion.
        assertTrue(condition.getAsBoolean());
    }

    private SharedPreferences prefs() {
        // The private "mypref" file, where the app keeps its flags and the token.
        return app.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
