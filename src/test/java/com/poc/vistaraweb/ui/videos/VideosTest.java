/*
 * Tests ActivityVideos and the screens it leads to against data served by StubServers, which are
 * started once for the class. start records the terms choice and then builds the activity. settle
 * then advances real time and the main looper in 100 ms steps until loading clears. boxData points
 * the server at a temporary JSON file, and realData restores the original file after every test.
 * Assertions read the paging fields, folder names, adapters, started activities, dialogs and
 * toasts, and counts of tracking rows by status.
 */
package com.poc.vistaraweb.ui.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.service.SessionStore;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.vuscreen.common.rider.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.StubServers;

/**
 * ActivityVideos and the screens it opens, with the box answered by the stub servers.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * The default videos file, read once so realData can put it back after tests that swap it.
     */
    static String REAL_DATA;

    @BeforeClass
    public static void box() throws Exception {
        // Started once for the class; the settings they read can be changed by individual tests.
        StubServers.startAll();
        REAL_DATA = StubServers.setting("videos.file");
        // the tracker stand-in keeps what the screens' syncs send, so the stored events can be counted
        StubServers.SETTINGS.setProperty("tracker.status", "500");
    }

    /**
     * Sleeps real time as well as idling the looper, so network threads can answer and their
     * posted results then run; idle(5) is half a second.
     */
    static void idle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void settle(ActivityVideos activity) throws InterruptedException {
        // Waits up to 100 tenths, ten seconds, for loading to clear, then 300 ms more for posted
        // UI work.
        for (int i = 0; i < 100 && activity.loading; i++) {
            idle(1);
        }
        idle(3);
    }

    static ActivityController<ActivityVideos> start(boolean termsAccepted) throws Exception {
        // Stored before building, so the activity sees the choice during setup.
        AppPreferences.setTermsAccepted(getApplication(), termsAccepted);
        ActivityController<ActivityVideos> controller = Robolectric.buildActivity(ActivityVideos.class).setup();
        settle(controller.get());
        return controller;
    }

    static ActivityVideos open() throws Exception {
        return start(true).get();
    }

    /** Has the box serve another data file, until the test ends. */
    static void boxData(String json) throws Exception {
        // A new temporary file for each call; the setting lasts until realData runs after the
        // test.
        File data = File.createTempFile("videos", ".json");
        Files.write(data.toPath(), json.getBytes());
        StubServers.SETTINGS.setProperty("videos.file", data.getPath());
    }

    @After
    public void realData() {
        StubServers.SETTINGS.setProperty("videos.file", REAL_DATA);
    }

    static void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of Wi-Fi or mobile type; only the type differs between the two
        // cases.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String text(Object screen, int id) {
        // Looks up the view through the dialog or the activity, whichever the screen is.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Smooth scrolling and half a second of idling let the scroll listener fire before any page
     * load is waited out.
     */
    static void scrollTo(ActivityVideos activity, int position) throws InterruptedException {
        list(activity).smoothScrollToPosition(position);
        idle(5);
        settle(activity);
    }

    /**
     * A folder of the given number of identical videos; folder("F", 1) has one video titled t.
     */
    static String folder(String name, int videos) {
        return "{\"folder\":\"" + name + "\",\"videos\":[" + String.join(",", Collections.nCopies(videos, "{\"title\":\"t\"}")) + "]}";
    }

    static List<String> folders(ActivityVideos activity) {
        List<String> names = new ArrayList<>();
        for (VideoList.VideoFolder folder : activity.videosData.getFolders()) {
            names.add(folder.getFolderName());
        }
        return names;
    }

    static RecyclerView row(ActivityVideos activity, int position) {
        // The horizontal list inside the row at that adapter position; the row must already be
        // laid out.
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recyclerView);
    }

    static Intent opened(Activity activity, Class<?> type, String folder, int position) {
        // Takes the next started activity and checks its class, the folder name in its data extra
        // and its position extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(folder, ((VideoList.VideoFolder) next.getParcelableExtra("data")).getFolderName());
        assertEquals(position, next.getIntExtra("position", -1));
        return next;
    }

    /** Tracking events of that status in the database. */
    static long tracked(String status) throws Exception {
        // Counts with the shared helper, then releases it.
        DatabaseHandler database = OpenHelperManager.getHelper(getApplication(), DatabaseHandler.class);
        long count = database.getTrackingDao().getDao().queryBuilder().where().eq(EntityTableTracking.COLUMN_STATUS, status).countOf();
        OpenHelperManager.releaseHelper();
        return count;
    }

    static void refresh(ActivityVideos activity) {
        // Turns the spinner on and calls the stored listener directly, since setRefreshing alone
        // does not call onRefresh.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void opensWithTheBannerAndOneRowPerFolder() throws Exception {
        // Counted before opening, so the last assertion checks that opening adds exactly one
        // connected event.
        long connected = tracked("connected");
        ActivityVideos activity = open();
        // The data reports nine folders in total, while the first page shows four.
        assertEquals(9, activity.totalItems);
        assertEquals(Arrays.asList("Featured", "Movies", "Comedy", "Kids"), folders(activity));
        // Opening also stores the Discover folder as the ad playlist.
        assertTrue(AppPreferences.getAdPlaylistJson(activity).contains("\"folder\":\"Discover\""));

        View banner = list(activity).findViewHolderForAdapterPosition(0).itemView;
        // The banner at position 0 has four pages and, checked below, four indicator dots.
        assertEquals(4, ((ViewPager) banner.findViewById(R.id.view_pager)).getAdapter().getCount());
        // dragging the banner holds pull-to-refresh until the gesture ends or is taken away
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        View pager = banner.findViewById(R.id.view_pager);
        // Down at x 200, then moves to 100 and 0, 100 ms apart: a leftward drag.
        for (int x = 200; x >= 0; x -= 100) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 200 - x, x == 200 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        assertFalse(swipe.isEnabled());
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, 0, 10, 0));
        assertTrue(swipe.isEnabled());
        assertEquals(4, ((android.view.ViewGroup) banner.findViewById(R.id.circular_indicator)).getChildCount());
        View movies = list(activity).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Movies", ((TextView) movies.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, movies.findViewById(R.id.tv_SeeAll).getVisibility());
        // Movies holds six videos, as the see-all test shows, yet its row shows four thumbnails,
        // with See all visible.
        assertEquals(4, row(activity, 1).getAdapter().getItemCount());
        ImageView poster = row(activity, 1).getChildAt(0).findViewById(R.id.imageView);
        ImageView logo = row(activity, 1).getChildAt(0).findViewById(R.id.imgLogo);
        // Images load in the background; waits up to ten seconds for both.
        for (int i = 0; i < 100 && (poster.getDrawable() == null || logo.getDrawable() == null); i++) {
            idle(1);
        }
        assertNotNull(poster.getDrawable());
        assertNotNull(logo.getDrawable());
        assertEquals(connected + 1, tracked("connected"));
    }

    @Test
    public void scrollingToTheLastRowAppendsTheNextPage() throws Exception {
        ActivityVideos activity = open();
        // Reaching row 3, the last of the first page, loads more: offset reads 5, page size 6, and
        // four folders are appended, giving eight rows.
        scrollTo(activity, 3);
        assertEquals(5, activity.offset);
        assertEquals(6, activity.pageSize);
        assertEquals(Arrays.asList("Featured", "Movies", "Comedy", "Kids", "Music", "Travel", "News", "Sports"), folders(activity));
        assertEquals(8, list(activity).getAdapter().getItemCount());

        // With folders already shown, refresh starts no load: loading stays false and the spinner
        // is turned off.
        refresh(activity);
        assertFalse(activity.loading);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void aFailedPageStopsTheSpinnerAndLeavesPagingFree() throws Exception {
        ActivityVideos activity = open();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // the box unreachable
        System.setProperty("server.host", "127.0.0.2");
        try {
            scrollTo(activity, 3);
        } finally {
            System.setProperty("server.host", "127.0.0.1");
        }
        // A failed request still moves offset to 5 and clears loading and the spinner, so paging
        // can try again.
        assertEquals(5, activity.offset);
        assertFalse(activity.loading);
        assertFalse(swipe.isRefreshing());

        // an error status, with no body
        StubServers.SETTINGS.setProperty("videos.file", "missing.json");
        // any scroll with the last row in sight asks for the next page
        scrollTo(activity, 0);
        // The second failure moves offset on by another 5, to 10.
        assertEquals(10, activity.offset);
        assertFalse(activity.loading);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void refreshWithNoFoldersAsksTheBoxAgain() throws Exception {
        // An empty array gives a list with no rows at all.
        boxData("[]");
        ActivityVideos activity = open();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // Restores the real file mid-test; with no folders shown, refresh must start a load at
        // once.
        realData();
        refresh(activity);
        assertTrue(activity.loading);
        settle(activity);
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void pagingGrowsThePageByFiveUntilTheTotal() throws Exception {
        // Twelve one-video folders: scrolling to row 4 loads more, giving page size 10, offset 5
        // and all 12 rows.
        boxData("[" + String.join(",", Collections.nCopies(12, folder("F", 1))) + "]");
        ActivityVideos activity = open();
        scrollTo(activity, 4);
        assertEquals(5, activity.offset);
        assertEquals(10, activity.pageSize);
        assertEquals(12, list(activity).getAdapter().getItemCount());
        // At the last row, with all 12 shown, no further request starts: offset stays 5 and
        // loading false.
        scrollTo(activity, 11);
        assertEquals(5, activity.offset);
        assertFalse(activity.loading);
    }

    @Test
    public void autoplaySwitchIsStoredAndTheInfoPopupToggles() throws Exception {
        ActivityVideos activity = open();
        // Autoplay starts on; a click stores false, and a newly opened activity shows it off.
        Switch autoplay = activity.findViewById(R.id.togg_autoplay);
        assertTrue(autoplay.isChecked());
        autoplay.performClick();
        assertFalse(AppPreferences.isAutoplay(activity));
        assertFalse(((Switch) open().findViewById(R.id.togg_autoplay)).isChecked());

        // The info icon opens a popup, which its close view dismisses.
        activity.findViewById(R.id.imgPopupView).performClick();
        PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void termsOpenUntilAcceptedAndShowTheTermsPage() throws Exception {
        // With terms not accepted, opening starts the terms screen, which is built here from that
        // intent.
        ActivityVideos videos = start(false).get();
        Intent next = shadowOf(videos).getNextStartedActivity();
        ActivityTermAndCond terms = Robolectric.buildActivity(ActivityTermAndCond.class, next).setup().get();
        // The terms link shows a dialog whose WebView loads the bundled terms page; its close
        // button dismisses it.
        terms.findViewById(R.id.tv_tnc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/tncreliance.html", shadowOf((WebView) dialog.findViewById(R.id.wb_webview)).getLastLoadedUrl());
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());

        ((CheckBox) terms.findViewById(R.id.check_box_term)).setChecked(true);
        // Checking the box alone stores acceptance and finishes the screen.
        assertTrue(AppPreferences.isTermsAccepted(terms));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void thumbnailsAndBannerOpenThePlayerOnlyWithWifi() throws Exception {
        ActivityVideos activity = open();
        // On mobile, a thumbnail click starts nothing and shows the Wi-Fi-not-connected toast.
        wifi(false);
        row(activity, 1).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.wifinotconnectedmessage), ShadowToast.getTextOfLatestToast());

        wifi(true);
        // On Wi-Fi, the third Movies thumbnail opens the player at position 2, and banner page 1
        // opens Featured at 1.
        row(activity, 1).getChildAt(2).performClick();
        opened(activity, ActivityVideoDetail.class, "Movies", 2);
        ViewPager pager = list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_pager);
        pager.getChildAt(1).findViewById(R.id.image_item).performClick();
        opened(activity, ActivityVideoDetail.class, "Featured", 1);
    }

    @Test
    public void infoScreenShowsTheChosenVideo() throws Exception {
        ActivityVideos activity = open();
        wifi(true);
        // The info icon of the second Movies thumbnail opens the info screen at position 1.
        row(activity, 1).getChildAt(1).findViewById(R.id.imgInfo).performClick();
        Intent next = opened(activity, ActivityVideoInfo.class, "Movies", 1);
        ActivityVideoInfo info = Robolectric.buildActivity(ActivityVideoInfo.class, next).setup().get();
        // All the info fields joined by spaces and compared against the second Movies video in the
        // served data.
        assertEquals("Movies 2 7.4 07-07-2019 Hindi India Action Hindi, 25 min 42 sec Actor 6, Actor 7 Movies 2, video 2 of the Movies folder.",
                String.join(" ", text(info, R.id.tv_info_title), text(info, R.id.tv_rating), text(info, R.id.tv_info_release_date),
                        text(info, R.id.tv_info_language), text(info, R.id.tv_info_country), text(info, R.id.tv_info_genre),
                        text(info, R.id.tv_info_duration), text(info, R.id.tv_info_cast), text(info, R.id.tv_info_description)));
        // Its image opens the player for the same folder and position; the back button finishes
        // the screen.
        info.findViewById(R.id.image_item).performClick();
        opened(info, ActivityVideoDetail.class, "Movies", 1);
        info.findViewById(R.id.iv_back_button).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void seeAllShowsTheWholeFolderInTwoColumns() throws Exception {
        ActivityVideos activity = open();
        wifi(true);
        // See all opens the grid for Movies; the position extra is the row's, 1.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_SeeAll).performClick();
        Intent next = opened(activity, ActivtySeeAll.class, "Movies", 1);
        ActivtySeeAll seeAll = Robolectric.buildActivity(ActivtySeeAll.class, next).setup().get();
        assertEquals("Movies", text(seeAll, R.id.imgHeader));
        RecyclerView grid = seeAll.findViewById(R.id.recyclerViewSeeAll);
        // All six Movies videos in two columns; the last is scrolled into view before its click
        // opens the player at 5.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.scrollToPosition(5);
        idle(1);
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imageView).performClick();
        opened(seeAll, ActivityVideoDetail.class, "Movies", 5);
    }

    @Test
    public void backAsksToStopAndDestroyRecordsDisconnected() throws Exception {
        ActivityController<ActivityVideos> controller = start(true);
        ActivityVideos activity = controller.get();
        // Back asks for confirmation; the positive button turns off the enabled preference and
        // tracking, then finishes.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.receive_stop_message), text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enabled", true));
        assertFalse(SessionStore.getInstance().getTrackingEnabled());
        assertTrue(activity.isFinishing());

        // Destroying afterwards adds one disconnected event and leaves tracking off.
        long disconnected = tracked("disconnected");
        controller.pause().stop().destroy();
        assertEquals(disconnected + 1, tracked("disconnected"));
        assertFalse(SessionStore.getInstance().getTrackingEnabled());
    }

    @Test
    public void viewModelLoadsEveryFolder() throws Exception {
        // Loads outside the activity; the value arrives later and holds all nine folders, with a
        // count of 9.
        VideosViewModel model = new VideosViewModel(getApplication());
        model.loadVideos();
        for (int i = 0; i < 100 && model.getVideos().getValue() == null; i++) {
            idle(1);
        }
        assertEquals(9, model.getVideos().getValue().getFolders().size());
        assertEquals(9, model.getVideos().getValue().getCount());
    }

    @Test
    public void adapterTypesSeeAllThresholdAndFourThumbnails() throws Exception {
        // A count of 3 with folders of 1, 3 and 5 videos, bound straight through the adapter
        // without an activity.
        String json = "{\"count\":3,\"data\":[" + folder("B", 1) + "," + folder("Three", 3) + "," + folder("Five", 5) + "]}";
        Context context = getApplication();
        VideosAdapter adapter = new VideosAdapter(context, new Gson().fromJson(json, VideoList.class), new SwipeRefreshLayout(context));
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        assertEquals(3, adapter.getItemCount());
        // Position 0 is the banner, type 0; type 2 builds a progress row and type 3 gives null.
        assertEquals(0, adapter.getItemViewType(0));
        assertTrue(adapter.onCreateViewHolder(parent, 0) instanceof VideosAdapter.BannerViewHolder);
        assertNotNull(adapter.onCreateViewHolder(parent, 2).itemView.findViewById(R.id.itemProgressbar));
        assertNull(adapter.onCreateViewHolder(parent, 3));
        // Position 2 is a folder row, type 1.
        assertEquals(1, adapter.getItemViewType(2));
        VideosAdapter.VideoRowViewHolder three = (VideosAdapter.VideoRowViewHolder) adapter.onCreateViewHolder(parent, 1);
        VideosAdapter.VideoRowViewHolder five = (VideosAdapter.VideoRowViewHolder) adapter.onCreateViewHolder(parent, 1);
        // Three videos show all three with no See all; five show four thumbnails with See all
        // visible.
        adapter.onBindViewHolder(three, 1);
        adapter.onBindViewHolder(five, 2);
        assertEquals(View.GONE, three.seeAll.getVisibility());
        assertEquals(View.VISIBLE, five.seeAll.getVisibility());
        assertEquals(3, three.recyclerView.getAdapter().getItemCount());
        assertEquals(4, five.recyclerView.getAdapter().getItemCount());
    }
}
