/*
 * Robolectric tests of the video player screen, given a folder of three videos and, in the ad
 * tests, a Discover folder of three ads. Each test opens ActivityVideoDetail through open, finds
 * the VideoView inside R.id.videoView and plays events by calling the shadow's prepared and
 * completion listeners, seeking first so that handlers read a known position. Results are read
 * from the player's URI, the visibility of controls and overlays, ResumeManager positions, the
 * play tracking and tracking tables, and the services started. freshDatabase runs before every
 * test, waiting for any sync still running before it drops the shared database helper.
 */
package com.poc.vistaraweb.ui.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;


import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.service.TrackingSync;
import com.brasavan.network.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.poc.vistaraweb.managers.ResumeManager;
import com.poc.vistaraweb.service.EventIntentService;
import com.poc.vistaraweb.service.TrackingIntentService;
import com.vuscreen.common.rider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlaybackTest {

    /**
     * Three videos, v0 to v2; the position given to open indexes this list.
     */
    private static final String FOLDER = "{\"folder\":\"Movies\",\"videos\":[{\"id\":\"v0\",\"title\":\"Alpha\",\"url\":\"http://box/v0.mp4\"},"
            + "{\"id\":\"v1\",\"title\":\"Beta\",\"url\":\"http://box/v1.mp4\"},{\"id\":\"v2\",\"title\":\"Gamma\",\"url\":\"http://box/v2.mp4\"}]}";
    /**
     * Three ads, a0 to a2, saved as the Discover folder by the ad tests; the stored ad index picks
     * the one played before the video.
     */
    private static final String ADS = "{\"folder\":\"Discover\",\"videos\":[{\"id\":\"a0\",\"title\":\"Ad0\",\"url\":\"http://box/a0.mp4\"},"
            + "{\"id\":\"a1\",\"title\":\"Ad1\",\"url\":\"http://box/a1.mp4\"},{\"id\":\"a2\",\"title\":\"Ad2\",\"url\":\"http://box/a2.mp4\"}]}";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityVideoDetail> controller;
    private ActivityVideoDetail activity;
    /**
     * The VideoView is child 0 of R.id.videoView and the controls are child 1, as the helpers
     * below rely on.
     */
    private android.widget.VideoView player;

    /**
     * The database helper is shared statically: each test waits for an earlier sync thread and starts with its own.
     * A tracker stand-in started by another test class keeps the rows that the player's syncs send.
     */
    @Before
    public void freshDatabase() throws InterruptedException {
        stubs.StubServers.SETTINGS.setProperty("tracker.status", "500");
        // Polls at most 50 times at 100 ms, so it waits up to five seconds for TrackingSync's
        // static syncing flag to clear, then goes on regardless.
        for (int i = 0; i < 50 && (boolean) ReflectionHelpers.getStaticField(TrackingSync.class, "syncing"); i++) {
            Thread.sleep(100);
        }
        // With the static helper cleared, the next getHelper call builds a new one for this test's
        // application.
        OpenHelperManager.setHelper(null);
    }

    /** Opens the player screen as the videos list does: the folder as "data", the chosen index as "position". */
    private void open(int position) {
        Intent intent = new Intent(ctx, ActivityVideoDetail.class)
                .putExtra("data", new Gson().fromJson(FOLDER, VideoList.VideoFolder.class)).putExtra("position", position);
        // setup() runs create, start and resume, so the fragment and player are in place before
        // the test reads them.
        controller = Robolectric.buildActivity(ActivityVideoDetail.class, intent).setup();
        activity = controller.get();
        player = (android.widget.VideoView) ((ViewGroup) activity.findViewById(R.id.videoView)).getChildAt(0);
    }

    private ExoMediaFragment fragment() {
        return (ExoMediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String uri() {
        return shadowOf(player).getVideoURIString();
    }

    private void prepared() {
        // Calls the listener directly with a null media player, so the handler must work from the
        // VideoView alone.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
    }

    /**
     * Seeking first makes the handler see that position as the watched time, so completedAt(9000)
     * ends the video at nine seconds.
     */
    private void completedAt(int position) {
        player.seekTo(position);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
    }

    private View controls() {
        return ((ViewGroup) activity.findViewById(R.id.videoView)).getChildAt(1);
    }

    private void tick() {
        // One second of main looper time, the step of the ad skip countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private long resume(String title) {
        return ResumeManager.getInstance(ctx).getDuration(title);
    }

    /** The stored rows of a table, each as its JSON form. */
    private List<JsonObject> rows(boolean play) throws Exception {
        DatabaseHandler db = OpenHelperManager.getHelper(ctx, DatabaseHandler.class);
        List<JsonObject> rows = new ArrayList<>();
        try {
            // play picks the play tracking rows, otherwise all rows of the tracking table; the
            // JSON keys are the field names Gson writes, read below as id, duration and status.
            for (Object row : play ? db.getPlayTrackingDao().getAll() : db.getTrackingDao().getDao().queryForAll()) {
                rows.add(new Gson().toJsonTree(row).getAsJsonObject());
            }
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return rows;
    }

    private Intent nextService() {
        // Each call removes and returns the oldest service start not yet read, so successive calls
        // see successive starts.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void withoutAdsTheChosenVideoPlaysWithControlsAndSeeksToItsResumePointOnce() {
        // 7000 ms stored for Beta, index 1, above the seek threshold shown in the threshold test.
        ResumeManager.getInstance(ctx).saveDuration(ctx, "Beta", 7000);
        open(1);
        assertEquals("http://box/v1.mp4", uri());
        prepared();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, controls().getVisibility());
        // The first prepare seeks to the stored 7000.
        assertEquals(7000, player.getCurrentPosition());

        // A later prepare at 1000 must not seek back to 7000, so the resume seek happens only once
        // per opening.
        player.seekTo(1000);
        prepared();
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void theNextAdPlaysFirstCountsDownAndIsSkippedToTheVideo() throws Exception {
        // Ad index 1 and a three-second skip timeout: a1 plays before the chosen video and the
        // stored index moves on to 2 at once.
        AppPreferences.saveDiscoverFolder(ctx, ADS);
        AppPreferences.setAdIndex(ctx, 1);
        AppPreferences.setAdTimeout(ctx, 3);
        open(2);
        assertEquals("http://box/a1.mp4", uri());
        assertEquals(2, AppPreferences.getAdIndex(ctx));
        prepared();
        assertEquals(View.GONE, controls().getVisibility());
        TextView skip = activity.findViewById(R.id.txtSkip);
        // After one tick 3 - 1 = 2 seconds remain, after two 1, and after three the text turns to
        // skip and the view becomes clickable.
        tick();
        assertEquals(" you can skip to \n video  in 2 sec", skip.getText().toString());
        tick();
        assertEquals(" you can skip to \n video  in 1 sec", skip.getText().toString());
        assertFalse(skip.isClickable());
        tick();
        assertEquals(" skip Ad ", skip.getText().toString());
        assertTrue(skip.isClickable());

        // Seeking to 3000 before skipping makes 3000 the duration recorded for ad a1.
        player.seekTo(3000);
        skip.performClick();
        assertEquals("http://box/v2.mp4", uri());
        assertEquals(View.VISIBLE, controls().getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        // Skipping writes exactly one play tracking row, for the ad.
        List<JsonObject> rows = rows(true);
        assertEquals(1, rows.size());
        assertEquals("a1", rows.get(0).get("id").getAsString());
        assertEquals(3000, rows.get(0).get("duration").getAsLong());

        // the next ad, after the video, counts down from the start again
        prepared();
        // Finishing the video plays the next ad, a2 from index 2, and its countdown starts again
        // at three rather than going on from the first ad's.
        completedAt(0);
        assertEquals("http://box/a2.mp4", uri());
        prepared();
        tick();
        assertEquals(" you can skip to \n video  in 2 sec", skip.getText().toString());
        assertFalse(skip.isClickable());
        // leaving mid-countdown stops it
        ExoMediaFragment fragment = fragment();
        // Destroying during the countdown must remove the skipTicker callbacks from the fragment's
        // handler.
        controller.pause().stop().destroy();
        assertFalse(fragment.handler.hasCallbacks(fragment.skipTicker));
    }

    @Test
    public void adsRotateAndWrapAndAFinishedAdHandsOnToTheVideo() throws Exception {
        // Index 2 is the last ad, so a2 plays and the stored index wraps to 0.
        AppPreferences.saveDiscoverFolder(ctx, ADS);
        AppPreferences.setAdIndex(ctx, 2);
        open(0);
        assertEquals("http://box/a2.mp4", uri());
        assertEquals(0, AppPreferences.getAdIndex(ctx));
        prepared();
        // A finished ad hands on to the chosen video v0 and leaves a play row for a2.
        completedAt(0);
        assertEquals("http://box/v0.mp4", uri());
        assertEquals("a2", rows(true).get(0).get("id").getAsString());

        // An index past the end, 5 with three ads, plays a0 and stores 1, so an out-of-range index
        // starts over at the first ad.
        AppPreferences.setAdIndex(ctx, 5);
        open(0);
        assertEquals("http://box/a0.mp4", uri());
        assertEquals(1, AppPreferences.getAdIndex(ctx));
    }

    @Test
    public void leavingPastFiveSecondsStoresThePositionAndAFinishedVideoResetsIt() {
        // Leaving at 6000 ms, above five seconds, stores 6000 for Beta.
        open(1);
        prepared();
        player.seekTo(6000);
        controller.pause().stop();
        assertEquals(6000, resume("Beta"));
        // Coming back resumes playback; finishing at 9000 then resets Beta's stored position to 0.
        controller.restart().resume();
        assertTrue(player.isPlaying());
        completedAt(9000);
        assertEquals(0, resume("Beta"));
    }

    @Test
    public void resumeThresholdsAreAboveFourSecondsToSeekAndAboveFiveToStore() {
        // 4000 is not above four seconds, so prepare does not seek; 5000 is not above five, so
        // leaving keeps the old 4000 instead of storing 5000.
        ResumeManager.getInstance(ctx).saveDuration(ctx, "Alpha", 4000);
        open(0);
        prepared();
        assertEquals(0, player.getCurrentPosition());
        player.seekTo(5000);
        controller.pause().stop();
        assertEquals(4000, resume("Alpha"));
    }

    @Test
    public void aFinishedVideoPlaysTheNextWrappingOrOffersReplayAndClose() {
        // From the last video, index 2, completion wraps to v0 and then plays v1.
        open(2);
        prepared();
        completedAt(0);
        assertEquals("http://box/v0.mp4", uri());
        prepared();
        completedAt(0);
        assertEquals("http://box/v1.mp4", uri());

        // With autoplay off, completion hides the controls and shows the replay and close overlay
        // instead of moving on.
        AppPreferences.setAutoplay(ctx, false);
        prepared();
        completedAt(0);
        View overlay = activity.findViewById(R.id.rr_refreshLayout);
        assertEquals(View.GONE, controls().getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Replay hides the overlay and leaves the player stopped on the same video, v1.
        activity.findViewById(R.id.ll_refresh).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
        assertEquals("http://box/v1.mp4", uri());
        // Close finishes the activity.
        activity.findViewById(R.id.ll_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingSavesAPlayTrackingRowAndStartsTheTrackingServiceWithTheSameValues() throws Exception {
        // The auth token becomes the row's session_id.
        SessionStore.getInstance().setAuthToken("session-1");
        open(0);
        prepared();
        player.seekTo(3000);
        // Leaving at 3000 ms writes one play row and starts the tracking service with the same id,
        // duration, timestamp and event id.
        controller.pause().stop().destroy();

        List<JsonObject> rows = rows(true);
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0);
        long timestamp = row.get("timestamp").getAsLong();
        assertEquals("v0", row.get("id").getAsString());
        assertEquals(3000, row.get("duration").getAsLong());
        // The event id is the Android id followed by the row's timestamp.
        assertEquals(AppUtils.getAndroidId(ctx) + timestamp, row.get("eventId").getAsString());
        assertEquals(Build.MODEL, row.get("model").getAsString());
        assertEquals("session-1", row.get("session_id").getAsString());
        assertEquals("okhttp/3.9.0", row.get("user_agent").getAsString());
        assertTrue(row.has("latitude") && row.has("longitude"));
        Intent service = nextService();
        assertEquals(TrackingIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("v0", service.getStringExtra("id"));
        assertEquals(3000, service.getLongExtra("duration", 0));
        assertEquals(timestamp, service.getLongExtra("timestamp", 0));
        assertEquals(row.get("eventId").getAsString(), service.getStringExtra("eventId"));
        // Leaving also stores a thank-you line naming the video's title.
        assertEquals("Thanks for watching Alpha", AppPreferences.getLastPlayed(ctx));
    }

    @Test
    public void theContentReportIsSentOnceAndTheNextVideoIsReportedOnLeaving() throws Exception {
        // Completion reports v0 once and leaving reports v1 at 2000, so there are exactly two
        // rows.
        open(0);
        prepared();
        completedAt(8000);
        prepared();
        player.seekTo(2000);
        controller.pause().stop().destroy();
        List<JsonObject> rows = rows(true);
        assertEquals(2, rows.size());
        assertEquals("v0", rows.get(0).get("id").getAsString());
        assertEquals("v1", rows.get(1).get("id").getAsString());
        assertEquals(2000, rows.get(1).get("duration").getAsLong());
    }

    @Test
    public void theRotateButtonTurnsTheScreenAndHiddenControlsHideTheSystemBars() {
        open(0);
        prepared();
        ((ViewGroup) controls()).getChildAt(1).performClick();
        // Child 1 of the controls rotates; under the landscape qualifier set by @Config, a click
        // requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // With autoplay off, completion hides the controls, which must set the fullscreen flag and
        // hide the navigation bar.
        AppPreferences.setAutoplay(ctx, false);
        completedAt(0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void aHeadsetEventIsStoredAndSentToTheEventService() throws Exception {
        open(0);
        // false reports a disconnect: a tracking row with that status, the earphoneDisconnected
        // flag set in mypref, and EventIntentService started with the same status.
        fragment().sendHeadsetEvent(false);
        assertEquals("earphone disconnected", rows(false).get(0).get("status").getAsString());
        assertTrue(ctx.getSharedPreferences("mypref", Context.MODE_PRIVATE).getBoolean("earphoneDisconnected", false));
        Intent service = nextService();
        assertEquals(EventIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("earphone disconnected", service.getStringExtra("status"));

        // true writes a second row, earphone connected, and clears the flag.
        fragment().sendHeadsetEvent(true);
        assertEquals("earphone connected", rows(false).get(1).get("status").getAsString());
        assertFalse(ctx.getSharedPreferences("mypref", Context.MODE_PRIVATE).getBoolean("earphoneDisconnected", true));
    }
}
