/*
 * Drives the app under Robolectric from text commands on standard input and reports every
 * resulting screen on standard output. run() launches the launcher activity, then for each command
 * acts on the screen, calls settle to advance the main looper and calls show. launch and settle
 * share the controller stack and current, and the top of the stack is the controller of current.
 * After each looper step settle simulates Wi-Fi joins and service starts, follows activities the
 * app started and drops finishing ones, while show prints the visible texts, video state, alarms,
 * notifications and latest toast, then writes a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.poc.vistaraweb.MainActivity;
import com.poc.vistaraweb.service.firebase.MyFirebaseInstanceIDService;
import com.poc.vistaraweb.service.firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Date;

/**
 * Launches the launcher activity, follows the activities it opens and prints what the screen shows.
 * Lines on standard input drive it: "type ID TEXT", "click ID", "back", "wait SECONDS", "open ACTIVITY",
 * "sms FROM TEXT" (an incoming SMS), "wifi SSID" (location is allowed and the box's Wi-Fi is in
 * range; asked for, it is joined),
 * "land" (screens opened afterwards are landscape), "player prepared|completed|at MS" (the media
 * of the screen's video view), "push JSON" (a pushed message whose "tb_message" is JSON), "token" (a
 * token refresh), "alarm" (the next alarm fires), "dismiss" (the user clears the notification) and "quit".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * The activity that commands act on; launch and settle keep it equal to the activity of the
     * controller on top of the stack.
     */
    private Activity current;
    /**
     * Controllers of the screens opened so far, newest on top; the ones below are stopped and
     * resume when the screens above them finish.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Number of screenshots written so far; it numbers the PNG files from 1 for the whole run.
     */
    private int screens = 0;
    /**
     * Network offered by the last "wifi" command and not yet joined; null once it is joined or
     * when none was offered.
     */
    private String offeredSsid;

    /**
     * The runner executes this as a single test, so the whole session lives in one Robolectric
     * environment.
     */
    @Test
    public void run() throws Exception {
        // launch is called with an empty stack here, so nothing is paused and the launcher becomes
        // the only screen.
        launch(Robolectric.buildActivity(MainActivity.class));
        // Two seconds let the launcher's first timers and requests run before the first screen is
        // printed.
        settle(2);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // At most three parts, so "type ID TEXT" keeps every space inside TEXT; an empty line
            // yields "" and falls to the default case.
            String[] words = line.trim().split(" ", 3);
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "type":
                    View field = find(words[1]);
                    if (field != null) {
                        ((EditText) field).setText(words.length > 2 ? words[2] : "");
                    }
                    break;
                case "click":
                    View view = find(words[1]);
                    // Order matters: a view that is hidden or not clickable is reported and never
                    // clicked, and a missing view was already reported by find.
                    if (view != null && !view.isShown()) {
                        System.out.println(words[1] + " is not shown now");
                    } else if (view != null && !view.isClickable()) {
                        System.out.println(words[1] + " is not clickable now");
                    } else if (view != null) {
                        view.performClick();
                    }
                    break;
                case "open":
                    // A bare name such as "PlayerActivity" gets the videos package prepended; a
                    // name with a dot is used as a full class name.
                    String name = words[1].contains(".") ? words[1] : "com.poc.vistaraweb.ui.videos." + words[1];
                    launch(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)));
                    break;
                case "back":
                    // Any finish this causes is handled by the pop loop in the settle that
                    // follows.
                    current.onBackPressed();
                    break;
                case "quit":
                    return;
                case "land":
                    // Only screens created after this use the landscape resources; the current
                    // activity is not recreated.
                    RuntimeEnvironment.setQualifiers("+land");
                    break;
                case "player":
                    player(words[1], words.length > 2 ? words[2] : "0");
                    break;
                case "push":
                    // The JSON is everything after the word "push", trimmed, so it may contain
                    // spaces; it is sent as the single data entry "tb_message".
                    Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                            new RemoteMessage("start", Collections.singletonMap("tb_message", line.trim().substring(4).trim()), null));
                    break;
                case "token":
                    Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
                    break;
                case "alarm":
                    // The earliest scheduled alarm is checked first so that an empty schedule
                    // prints a message instead of firing nothing.
                    if (alarms().peekNextScheduledAlarm() == null) {
                        System.out.println("no alarm to fire");
                        break;
                    }
                    alarms().fireAlarm(alarms().peekNextScheduledAlarm());
                    break;
                case "dismiss":
                    PendingIntent dismissal = null;
                    // Keeps the delete intent of the first notification, in list order, that has
                    // one; later ones are ignored.
                    for (Notification shown : notifications().getAllNotifications()) {
                        dismissal = dismissal != null ? dismissal : shown.deleteIntent;
                    }
                    if (dismissal == null) {
                        System.out.println("no notification to dismiss");
                        break;
                    }
                    ((NotificationManager) current.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    // Notifications are cancelled before the delete intent is sent, as when the
                    // user swipes them away, so the app's handler sees them gone.
                    dismissal.send();
                    break;
                case "wait":
                    // "wait 0" runs no looper steps; each second is ten 100 ms steps.
                    settle(Integer.parseInt(words[1]));
                    break;
                case "wifi":
                    offerWifi(words[1]);
                    break;
                case "sms":
                    sms(words[1], words.length > 2 ? words[2] : "");
                    break;
                default:
                    break;
            }
            // Every command except "quit" is followed by two seconds of settling and a new report,
            // including unknown ones.
            settle(2);
            show();
        }
    }

    /**
     * Allows location and puts the network in the Wi-Fi manager's scan results, secured with WPA2.
     */
    private void offerWifi(String ssid) {
        // Both location permissions are granted before the scan results are set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -40;
        // Replaces any earlier scan results, so only the last offered network is visible.
        shadowOf(wifiManager()).setScanResults(Collections.singletonList(result));
        offeredSsid = ssid;
    }

    /**
     * Once the app has enabled the offered network, connects to it: connection info COMPLETED, Wi-Fi
     * the active network, and the network-state broadcast.
     */
    private void joinWifiIfAsked() {
        // Nothing happens until the app has enabled a network; getLastEnabledNetwork's first
        // element is the network id used below.
        if (offeredSsid == null || shadowOf(wifiManager()).getLastEnabledNetwork() == null) {
            return;
        }
        WifiConfiguration config = shadowOf(wifiManager()).getWifiConfiguration(shadowOf(wifiManager()).getLastEnabledNetwork().first);
        // WifiConfiguration keeps SSIDs in double quotes, so "home" must match "\"home\""; a
        // network the app enabled under another name is not joined.
        if (config == null || !config.SSID.equals("\"" + offeredSsid + "\"")) {
            return;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(offeredSsid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // Connection info and the active network are set before the broadcast so receivers that
        // query the managers see the connected state.
        shadowOf(wifiManager()).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.out.println("wifi: joined " + offeredSsid);
        // Cleared before the broadcast so a receiver that re-enables the network inside it does
        // not cause a second join.
        offeredSsid = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Creates and starts the services the app started.
     */
    private void startServices() {
        Intent service;
        // Drains the queue of services started through the application; each intent is taken once,
        // so a service is not started twice for one request.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Each service is created and given one start command with flags 0 and start id 1,
                // as a first start would deliver.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (Exception e) {
                // A failing service is reported and skipped; the loop goes on with the rest of the
                // queue.
                System.out.println("service " + service + " failed: " + e);
            }
        }
    }

    private View find(String name) {
        // Names are looked up first in the app's own ids and then in the framework's, so framework
        // ids from the "android" package work too.
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        id = id != 0 ? id : current.getResources().getIdentifier(name, "id", "android");
        // Lookup order is the showing dialog, then a popup over the current screen, then the
        // activity, since those cover the activity on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        // The popup is searched only when the dialog gave nothing and a popup shows on this
        // screen.
        view = view != null || popup() == null ? view : popup().getContentView().findViewById(id);
        view = view != null ? view : current.findViewById(id);
        if (view == null) {
            System.out.println("no view " + name + " on this screen");
        }
        return view;
    }

    /**
     * Plays the framework video view of the screen as its media would: prepared, completed, or at a
     * position.
     */
    private void player(String event, String ms) {
        // The whole window is searched, and only the first VideoView found is driven.
        android.widget.VideoView video = findVideo(current.getWindow().getDecorView());
        if (video == null) {
            System.out.println("no video view on this screen");
        } else if (event.equals("prepared")) {
            shadowOf(video).getOnPreparedListener().onPrepared(null);
        } else if (event.equals("completed")) {
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        } else {
            // Any event other than "prepared" or "completed" is a seek, so "player at 5000" seeks
            // to 5000 ms; with no position given, 0 is used.
            video.seekTo(Integer.parseInt(ms));
        }
    }

    /**
     * Depth-first search in child order; returns the first VideoView found, or null when the tree
     * holds none.
     */
    private android.widget.VideoView findVideo(View view) {
        if (view instanceof android.widget.VideoView) {
            return (android.widget.VideoView) view;
        }
        // The instanceof check in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.VideoView video = findVideo(((ViewGroup) view).getChildAt(i));
            if (video != null) {
                return video;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for a while, its clock going on with the time waited, so that answers from
     * the servers arrive and timers fire, and moves to any activity that was started.
     */
    private void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            // Advances the looper clock in 100 ms steps so delayed messages and timers come due in
            // order and not all at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // These checks run after every step, so a join, a started service or a new activity is
            // picked up within 100 ms of simulated time.
            joinWifiIfAsked();
            startServices();
            // Only one started activity is taken per step; further ones wait for the following
            // steps.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("-> " + type.getSimpleName());
                    launch(Robolectric.buildActivity(type, next));
                } catch (ClassNotFoundException e) {
                    System.out.println("not an activity of the app: " + next);
                }
            }
            // The bottom screen is never popped, even when it finishes; show then marks it
            // "(finishing)". Several finishing screens in a row are popped in one step.
            while (stack.size() > 1 && current.isFinishing()) {
                stack.pop().pause().stop().destroy();
                current = stack.peek().get();
                System.out.println("<- " + current.getClass().getSimpleName());
                stack.peek().restart().resume();
            }
            // Real time passes too, so answers from background threads have time to reach the main
            // looper.
            Thread.sleep(100);
        }
    }

    /**
     * Shows a new screen over the current one, which is stopped, or destroyed when it is finishing.
     */
    private void launch(ActivityController<? extends Activity> next) {
        // When current is already finishing it is destroyed rather than kept, so the stack never
        // holds a finished screen under a new one.
        if (!stack.isEmpty()) {
            if (current.isFinishing()) {
                stack.pop().pause().stop().destroy();
            } else {
                stack.peek().pause().stop();
            }
        }
        // setup creates, starts and resumes the new activity and makes it visible, which gives its
        // window a size for the screenshot.
        stack.push(next.setup());
        current = next.get();
    }

    private void show() {
        System.out.println("== " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog replaces the activity as the tree printed and drawn, since it covers
        // the screen.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        PopupWindow popup = popup();
        // The popup's own root is printed before the screen under it, matching the order in which
        // find searches.
        View popupRoot = popup != null ? popup.getContentView().getRootView() : null;
        if (popupRoot != null) {
            print(popupRoot);
        }
        print(root);
        android.widget.VideoView video = findVideo(root);
        if (video != null && shadowOf(video).getVideoURIString() != null) {
            System.out.println("  video: " + shadowOf(video).getVideoURIString() + (video.isPlaying() ? " playing" : " not playing") + " at " + video.getCurrentPosition() + " ms");
        }
        // Each alarm prints its trigger time and the title, description, id and subcategory extras
        // of the intent it will send.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
            System.out.println("alarm at " + new Date(alarm.triggerAtTime) + ": " + extras.getString("title") + " | "
                    + extras.getString("description") + " | id " + extras.getString("id") + " | " + extras.getString("subcategory"));
        }
        for (Notification shown : notifications().getAllNotifications()) {
            System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + ((shown.flags & Notification.FLAG_NO_CLEAR) != 0 ? " (cannot be cleared)" : ""));
        }
        // The latest toast stays reported after every command until another toast replaces it.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        screenshot(root, popupRoot);
    }

    /**
     * The popup window that shows now on the current screen, if any: one shown on a screen below
     * it is not seen.
     */
    private PopupWindow popup() {
        // Only the most recent popup is considered; it counts when its window token equals the
        // current screen's, so a popup left on a lower screen is ignored.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing()
                && ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token
                == current.getWindow().getDecorView().getWindowToken() ? popup : null;
    }

    /**
     * Delivers an incoming SMS as the system does: SMS_RECEIVED with one 3GPP SMS-DELIVER PDU.
     */
    public static void sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A zero-length service-centre address comes first, as the 3GPP format starts with it.
        pdu.write(0);
        pdu.write(0x04);
        // An all-digit sender is sent as a number, anything else as an alphanumeric address packed
        // in septets.
        if (from.matches("[0-9]+")) {
            pdu.write(from.length());
            pdu.write(0x81);
            for (int i = 0; i < from.length(); i += 2) {
                // Digits go two per byte, low nibble first, padded with 0xF when the count is odd:
                // "12345" gives 0x21, 0x43, 0xF5, after a length byte of 5 digits.
                pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
            }
        } else {
            // The length of an alphanumeric address counts semi-octets of the packed septets:
            // "Bank" is 4 × 7 = 28 bits, so (28 + 3) / 4 = 7.
            pdu.write((from.length() * 7 + 3) / 4);
            pdu.write(0xD0);
            pdu.writeBytes(septets(from));
        }
        pdu.writeBytes(new byte[]{0, 0, 0x62, 0x21, 0x71, 0, 0, 0, 0});
        // The user data length counts characters, as each one takes a single septet.
        pdu.write(text.length());
        pdu.writeBytes(septets(text));
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the receivers of the broadcast now, before control returns to the command loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] septets(String text) {
        // Rounds up to whole bytes: 2 characters need 14 bits, so (14 + 7) / 8 = 2 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // The character's low bits go into the byte where its seven bits start; the compound
            // assignment keeps only the low eight bits of the shifted value.
            packed[bit / 8] |= text.charAt(i) << bit % 8;
            // With an offset of 0 or 1 all seven bits fit in one byte; from 2 up the rest spill
            // over. For "hi", 'i' starts at bit 7, so byte 0 gets its lowest bit and byte 1 gets
            // 'i' >> 1: 0xE8, 0x34.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= text.charAt(i) >> 8 - bit % 8;
            }
        }
        return packed;
    }

    /**
     * Looked up on every call through current's application context.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) current.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) current.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Prints every visible TextView in the tree, including subclasses such as buttons and edit
     * fields, in layout order.
     */
    private void print(View view) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without a positive id print an empty name.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            // An empty field shows its hint instead, marked "(hint)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Draws the screen, and over it the popup window, if any, where it shows, kept on the screen as
     * the window manager keeps it.
     */
    private void screenshot(View root, View popupRoot) {
        try {
            // A window that has not been laid out has no size, so no file is written and the
            // counter does not advance.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (popupRoot != null) {
                WindowManager.LayoutParams at = (WindowManager.LayoutParams) popupRoot.getLayoutParams();
                // The popup's position is clamped so it stays fully inside the screen: at x 900 on
                // a 1080-wide screen, a 400-wide popup is drawn at min(900, 680) = 680, and a
                // negative position is drawn at 0.
                canvas.translate(Math.max(0, Math.min(at.x, root.getWidth() - popupRoot.getWidth())),
                        Math.max(0, Math.min(at.y, root.getHeight() - popupRoot.getHeight())));
                popupRoot.draw(canvas);
            }
            // Files are written relative to the working directory, numbered in the order the
            // screens were shown.
            String file = "target/screen-" + (++screens) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        } catch (Exception e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
