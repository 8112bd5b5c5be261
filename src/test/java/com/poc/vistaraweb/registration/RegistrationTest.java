package com.poc.vistaraweb.registration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavan.network.database.preferences.AppPreferences;
import com.poc.vistaraweb.ReceiverActivity;
import com.vuscreen.common.rider.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.AppHost;
import stubs.StubServers;

/**
 * The registration screen against the box's stand-in (StubServers on 127.0.0.1:9632). The stand-in
 * prints each code it makes on the console, which these tests read in place of the SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Ten digits, a length the screen accepts locally.
     */
    private static final String NUMBER = "9876543210";
    /**
     * Captures everything printed during a test; code() searches it.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The real console, restored after each test.
     */
    private PrintStream out;
    private final List<ActivityController<RegistrationActivity>> opened = new ArrayList<>();
    private RegistrationActivity activity;

    @Before
    public void startBox() throws Exception {
        StubServers.startAll();
        out = System.out;
        // Autoflush is on, so each printed code lands in the buffer at once.
        System.setOut(new PrintStream(console, true));
    }

    @After
    public void pauseAndShowConsole() {
        // LocalBroadcastManager outlives a test: paused screens leave it.
        for (ActivityController<RegistrationActivity> screen : opened) {
            screen.pause();
        }
        System.setOut(out);
        // Replays the captured output on the restored console.
        out.print(console);
    }

    @Test
    public void numberAndSubmitGetCodeAndShowOtpLayout() throws Exception {
        open();
        submit(NUMBER);
        // A progress dialog shows while the request runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> visible(R.id.llOtp));
        assertFalse(visible(R.id.llMsisdn));
        // The OTP layout replaces the number layout and shows the number that was submitted.
        assertEquals(NUMBER, text(R.id.tv_msisdn_edit));
        await(() -> code(false) != null);
    }

    @Test
    public void resendAsksNewCodeAndEditBringsNumberBack() throws Exception {
        open();
        submit(NUMBER);
        await(() -> visible(R.id.llOtp));
        // Resend asks for a new code, which is printed with a " (resend)" suffix.
        activity.findViewById(R.id.tv_resend_otp).performClick();
        await(() -> code(true) != null);

        // The edit icon brings back the number layout with the number still filled in.
        activity.findViewById(R.id.iv_edit_msisdn).performClick();
        assertTrue(visible(R.id.llMsisdn));
        assertFalse(visible(R.id.llOtp));
        assertEquals(NUMBER, text(R.id.et_msisdn));
    }

    @Test
    public void rightCodeOpensReceiverWithPasswordStored() throws Exception {
        open();
        submit(NUMBER);
        await(() -> visible(R.id.llOtp));
        await(() -> code(false) != null);
        // Typing the whole code starts the check; no submit click is needed.
        type(R.id.otp_view, code(false));
        await(activity::isFinishing);

        assertEquals(ReceiverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The number is kept in "my_pref", and the password comes from the box's setting.
        assertEquals(NUMBER, activity.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getString("mobile", null));
        assertEquals(StubServers.setting("box.wifi.password"), AppPreferences.getWifiPassword(activity));
        String expiry = prefs().getString("PasswordExpiryTime", null);
        // The expiry is stored as a string and parsed as a double; it must be now plus 1,800,000
        // ms (30 min), within 1 s.
        assertEquals(System.currentTimeMillis() + 30 * 60 * 1000L, Double.parseDouble(expiry), 1000);
    }

    @Test
    public void numberOfAnotherLengthOrRefusedByBoxOrBoxUnreachable() throws Exception {
        open();
        // Five digits fail the local length check: a toast appears, no dialog, so no request was
        // sent.
        submit("98765");
        assertEquals("Please enter correct mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // "98765-4321" is ten characters long, so it passes the length check and reaches the box,
        // which refuses it.
        submit("98765-4321");
        await(() -> "Invalid mobile number".equals(ShadowToast.getTextOfLatestToast()));

        // With the box unreachable, the number layout stays in place.
        unreachable(() -> submit(NUMBER));
        assertFalse(visible(R.id.llOtp));
    }

    @Test
    public void codeOfAnotherLengthWrongOrBoxUnreachable() throws Exception {
        open();
        submit(NUMBER);
        await(() -> visible(R.id.llOtp));
        await(() -> code(false) != null);
        // The dialog shown last, which must close when the code fails the local check.
        Dialog spinner = ShadowDialog.getLatestDialog();

        // Two digits fail the local code check with a toast.
        type(R.id.otp_view, "12");
        activity.findViewById(R.id.btn_otp_submit).performClick();
        assertEquals("Please enter correct OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(spinner.isShowing());

        // Picks whichever of "0000" and "1111" differs from the real code, so the code sent is
        // always wrong.
        type(R.id.otp_view, code(false).equals("0000") ? "1111" : "0000");
        await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        // The box unreachable: for the code, as written, the spinner only closes, with no toast.
        System.setProperty("server.host", "127.0.0.2");
        try {
            type(R.id.otp_view, code(false));
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("server.host", "127.0.0.1");
        }
        // The last toast is still the earlier "Invalid OTP", and the screen stays open.
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsOfTheBoxFillsCodeAndVerifiedPasswordCompletes() throws Exception {
        open();
        // An SMS from a box sender fills the code field with the four digits after "One Time
        // Password is".
        AppHost.sms("VM-VUINFO", "Dear user, your One Time Password is 1234");
        assertEquals("1234", text(R.id.otp_view));

        // The password SMS stores the text after "Verified Password- " and opens ReceiverActivity.
        AppHost.sms("5550100199", "Verified Password- wifi-by-sms");
        assertTrue(activity.isFinishing());
        assertEquals(ReceiverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("wifi-by-sms", AppPreferences.getWifiPassword(activity));
    }

    @Test
    public void smsSenderAndTextRules() throws Exception {
        open();
        // All three are ignored (OTP text from an unknown sender, password text from the box
        // sender, and other wording from the box sender), so the field stays empty and the screen
        // open.
        AppHost.sms("5550000000", "your One Time Password is 1234");
        AppHost.sms("VUINFO", "Verified Password- wifi-by-sms");
        AppHost.sms("VUINFO", "Your code is 1234");
        assertEquals("", text(R.id.otp_view));
        assertFalse(activity.isFinishing());

        // The sender test ignores case and allows text around VUINFO, as "ad-vuinfo" here and
        // "VM-VUINFO" above both pass.
        AppHost.sms("ad-vuinfo", "your One Time Password is 4321");
        assertEquals("4321", text(R.id.otp_view));
        // The password's sender is accepted for codes as well.
        AppHost.sms("5550100199", "your One Time Password is 5678");
        assertEquals("5678", text(R.id.otp_view));
    }

    @Test
    public void creatingFetchesBasicRulesWhenSessionTimeoutIsPositive() throws Exception {
        open();
        // Opening the screen fetches the basic rules; DataSize appears once they are stored.
        await(() -> prefs().contains("DataSize"));
        assertEquals(Long.parseLong(StubServers.setting("box.data_size")), prefs().getLong("DataSize", 0));
        assertEquals(Integer.parseInt(StubServers.setting("box.ad_skipable_time")), AppPreferences.getAdTimeout(activity));
        assertEquals(Integer.parseInt(StubServers.setting("box.session_timeout")), prefs().getInt("session_timeout", 0));

        // setProperty returns the previous values so the finally block can put them back.
        Object timeout = StubServers.SETTINGS.setProperty("box.session_timeout", "0");
        Object size = StubServers.SETTINGS.setProperty("box.data_size", "1");
        try {
            // With a session timeout of 0 the second screen must not store the rules, so DataSize
            // keeps the first value rather than 1.
            open();
            // Gives a fetch time to land, if one were made, before the check.
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
        } finally {
            StubServers.SETTINGS.put("box.session_timeout", timeout);
            StubServers.SETTINGS.put("box.data_size", size);
        }
        assertEquals(Long.parseLong(StubServers.setting("box.data_size")), prefs().getLong("DataSize", 0));
    }

    @Test
    public void savedNumberIsFilledAndItsCodeRequestedAtOnce() throws Exception {
        // A number saved from an earlier run.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("mobile", NUMBER).commit();
        open();
        // The saved number is filled in and its code requested without any submit.
        assertEquals(NUMBER, text(R.id.et_msisdn));
        await(() -> visible(R.id.llOtp));
        await(() -> code(false) != null);
    }

    private void open() {
        // Fully set up and kept for pausing in tearDown; activity always points at the last screen
        // opened.
        opened.add(Robolectric.buildActivity(RegistrationActivity.class).setup());
        activity = opened.get(opened.size() - 1).get();
    }

    private void submit(String number) {
        type(R.id.et_msisdn, number);
        activity.findViewById(R.id.btn_msisdn_submit).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    /**
     * The code the box printed last for NUMBER, on a resend or not.
     */
    private String code(boolean resend) {
        // MULTILINE makes $ match at each line end, so without resend only lines ending right
        // after the code match and " (resend)" lines are left out; with resend only those lines
        // match.
        Matcher m = Pattern.compile("OTP for " + NUMBER + ": (\\d{4})" + (resend ? " \\(resend\\)" : "$"), Pattern.MULTILINE).matcher(console.toString());
        String code = null;
        // Keeps the last match, the code printed most recently.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Runs the step with the box's address pointing where nothing listens.
     */
    private void unreachable(Runnable step) throws Exception {
        System.setProperty("server.host", "127.0.0.2");
        try {
            step.run();
            // The screen answers a failed connection with this toast.
            await(() -> "You are not connected to internet".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("server.host", "127.0.0.1");
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 5 s: 100 rounds of a 50 ms sleep followed by a main-looper idle, so replies posted
        // from other threads get run.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
