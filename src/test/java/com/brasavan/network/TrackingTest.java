/*
 * Robolectric tests for the tracking pipeline: rows stored in the ORMLite database, payloads that
 * TrackingSync posts to stub servers, HttpPoster's handling of answers, location capture and the
 * intent services. setUp fixes ANDROID_ID to "a1", starts the stub servers with the tracker
 * answering status 200, clears the recorded posts and blanks the stored coordinates. The database
 * helper is opened lazily through db() and released in tearDown. Syncs run on their own thread, so
 * tests poll TrackingSync's private syncing flag through reflection before they assert.
 */
package com.brasavan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;

import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTablePlayTracking;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.service.HttpPoster;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.service.TrackingSync;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.poc.vistaraweb.service.EventIntentService;
import com.poc.vistaraweb.service.TrackingIntentService;
import com.poc.vistaraweb.ui.videos.ActivityVideoDetail;
import com.poc.vistaraweb.ui.videos.ActivityVideos;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServers;
import stubs.Tracker;

/**
 * Robolectric supplies the Android framework, so activities, intent services, SQLite and the
 * location manager all run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application app;
    /**
     * Stays null until db() is first called; in that case tearDown has no helper to release.
     */
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The payload test expects this value as deviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        StubServers.startAll();
        // The tracker answers 200 unless a test switches it to a failing status.
        StubServers.SETTINGS.setProperty("tracker.status", "200");
        Tracker.POSTED.clear();
        // TrackingSync is a singleton, so without this reset its coordinates would carry over from
        // the location tests.
        TrackingSync.getInstance().setLatitude(" ");
        TrackingSync.getInstance().setLongitude(" ");
    }

    @After
    public void tearDown() {
        if (db != null) {
            // Balances the getHelper call in db(). OrmLite counts helper users, so a missing
            // release leaves the helper open for the next test.
            OpenHelperManager.releaseHelper();
        }
    }

    private DatabaseHandler db() {
        if (db == null) {
            db = OpenHelperManager.getHelper(app, DatabaseHandler.class);
        }
        return db;
    }

    /** Runs TrackingSync.syncTracking and waits for its thread to end. */
    private void sync() throws Exception {
        TrackingSync.getInstance().syncTracking(app);
        awaitSync();
    }

    /** A sync with the tracker's answer behind that text. */
    private void syncAfter(String prefix) throws Exception {
        // The finally block clears the prefix even when the sync or its wait fails, so later tests
        // get plain answers.
        StubServers.SETTINGS.setProperty("tracker.prefix", prefix);
        try {
            sync();
        } finally {
            StubServers.SETTINGS.setProperty("tracker.prefix", "");
        }
    }

    private static void awaitSync() throws Exception {
        Field syncing = TrackingSync.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        // Polls at most 200 times at 50 ms, about ten seconds. The assertion then fails if a sync
        // is still running.
        for (int i = 0; i < 200 && syncing.getBoolean(null); i++) {
            Thread.sleep(50);
        }
        assertFalse(syncing.getBoolean(null));
    }

    private JsonObject posted(String path) {
        for (String[] post : Tracker.POSTED) {
            // Returns the first recorded post whose URL ends with the path; later posts to the
            // same path are ignored. Returns null if none matches.
            if (post[0].endsWith(path)) {
                return JsonParser.parseString(post[1]).getAsJsonObject();
            }
        }
        return null;
    }

    private long rows() throws Exception {
        // Counts both tables together, so this total alone cannot tell which table kept a row.
        return db().getTrackingDao().getDao().countOf() + db().getPlayTrackingDao().getDao().countOf();
    }

    private EntityTablePlayTracking playRow(String campId) {
        EntityTablePlayTracking row = new EntityTablePlayTracking();
        row.setCampId(campId);
        row.setEventId("ev" + campId);
        // The eventId is "ev" plus the campId, so "v1" gives "evv1", which the payload test
        // checks.
        row.setDuration(4000);
        return row;
    }

    private void storeEvent(String trackingType) throws Exception {
        EntityTableTracking row = new EntityTableTracking();
        row.setStatus("connected");
        row.setTrackingType(trackingType);
        db().getTrackingDao().insert(row);
    }

    /**
     * Either stores the fix as GPS's last known location, for code that reads it synchronously, or
     * starts a request and feeds the fix as a live update.
     */
    private void locationAt(double latitude, double longitude, boolean lastKnown) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (lastKnown) {
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        } else {
            // The request must be made before simulateLocation; otherwise no listener exists to
            // receive the fix.
            TrackingSync.getInstance().requestLocation(app);
            shadowOf(manager).simulateLocation(location);
        }
        // Queued main-thread work, including location callbacks, runs only once the paused main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Resolved when: rows stored by the screens reach the tracker and leave the database; on failure they stay.
    @Test
    public void rowsStoredByTheScreensReachTheTrackerOrStayWhenItFails() throws Exception {
        // Creating the screens together with saveTracking is expected to leave exactly two rows.
        ActivityController<ActivityVideos> videos = Robolectric.buildActivity(ActivityVideos.class).create();
        // VideoFolder is built through its no-argument constructor and passed as the player's
        // "data" extra.
        Parcelable folder = (Parcelable) folderConstructor().newInstance();
        ActivityController<ActivityVideoDetail> player = Robolectric.buildActivity(ActivityVideoDetail.class,
                new Intent(app, ActivityVideoDetail.class).putExtra("data", folder)).create();
        player.get().saveTracking(playRow("v7"));
        assertEquals(2, rows());

        StubServers.SETTINGS.setProperty("tracker.status", "500");
        sync();
        // With status 500 both rows are still posted, one post each, and both stay in the
        // database.
        assertEquals(2, Tracker.POSTED.size());
        assertEquals(2, rows());

        StubServers.SETTINGS.setProperty("tracker.status", "200");
        sync();
        // POSTED is not cleared between syncs, so posted() returns the payloads of the failed run.
        // They carry the same rows as the successful run.
        assertEquals("connected", posted("/event").getAsJsonArray("tracking").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("v7", posted("/track").getAsJsonArray("tracking").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, rows());
        videos.destroy();
        // The player is left open (destroying it runs its fragment, another area); its helper is given back here.
        OpenHelperManager.releaseHelper();
    }

    private static Constructor<?> folderConstructor() throws Exception {
        // Looked up by its binary name because VideoFolder is nested in VideoList. setAccessible
        // lets the call work even if the nested class is not public.
        Constructor<?> constructor = Class.forName("com.poc.vistaraweb.ui.videos.VideoList$VideoFolder").getConstructor();
        constructor.setAccessible(true);
        return constructor;
    }

    // Job 1
    @Test
    public void databaseHandlerCreatesBothTablesFromTheRawConfig() throws Exception {
        SQLiteDatabase database = db().getReadableDatabase();
        // Only a subset of columns is checked, so extra columns do not fail the test.
        assertTrue(columns(database, "Tracking").containsAll(Arrays.asList("partner", "registrationId", "tracking_type")));
        assertTrue(columns(database, "PlayTracking").containsAll(Arrays.asList("camp_id", "data_limit_reached", "registrationId")));
        // Inserting null must raise SQLException rather than being ignored.
        assertThrows(SQLException.class, () -> db().getPlayTrackingDao().insert(null));
    }

    private static List<String> columns(SQLiteDatabase database, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void openingAVersion1DatabaseAddsPartnerAndRegistrationIdAndKeepsItsRows() throws Exception {
        // The old database is created before db() first opens the file, so the helper finds an
        // existing version 1 database and upgrades it. The file name must match the handler's
        // database name.
        File file = app.getDatabasePath("vuscreen_ormlite.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 Tracking schema, which has no partner or registrationId column.
        old.execSQL("CREATE TABLE Tracking (_id INTEGER PRIMARY KEY AUTOINCREMENT, camp_id INTEGER, session_id VARCHAR,"
                + " eventId VARCHAR, timestamp BIGINT, user_agent VARCHAR, user VARCHAR, android_id VARCHAR, status VARCHAR,"
                + " duration INTEGER, model VARCHAR, ip VARCHAR, latitude VARCHAR, longitude VARCHAR, tracking_type VARCHAR)");
        old.execSQL("INSERT INTO Tracking (eventId, status, tracking_type) VALUES (?, ?, ?)", new Object[]{"old1", "connected", "initialize"});
        old.setVersion(1);
        old.close();

        assertTrue(columns(db().getReadableDatabase(), "Tracking").containsAll(Arrays.asList("partner", "registrationId")));
        // The old "initialize" row must survive the upgrade and still be found by
        // getInitializedTrackings.
        assertEquals(1, db().getTrackingDao().getInitializedTrackings().size());
    }

    // Job 2
    @Test
    public void syncPostsStoredRowsAsPayloadsAndDeletesThemOn200() throws Exception {
        // The stored preferences are expected in the track payload as partner, reg_id and
        // serverDeviceId.
        AppPreferences.setPartner(app, "p1");
        AppPreferences.setRegId(app, "r1");
        AppPreferences.setServerDeviceId(app, "s1");
        db().getPlayTrackingDao().insert(playRow("v1"));
        storeEvent("initialize");

        sync();

        JsonObject track = posted("/track");
        for (String key : new String[]{"model", "_interface", "deviceId", "version", "versionCode", "package", "latitude", "longitude"}) {
            assertTrue(key, track.has(key));
        }
        assertEquals("a1", track.get("deviceId").getAsString());
        assertEquals(app.getPackageName(), track.get("package").getAsString());
        assertEquals("p1", track.get("partner").getAsString());
        assertEquals("r1", track.get("reg_id").getAsString());
        assertEquals("s1", track.get("serverDeviceId").getAsString());
        JsonObject entry = track.getAsJsonArray("tracking").get(0).getAsJsonObject();
        assertEquals("v1", entry.get("id").getAsString());
        assertEquals("evv1", entry.get("eventId").getAsString());
        // Payload entries must not carry the row id or tracking_type.
        assertFalse(entry.has("_id") || entry.has("tracking_type"));
        JsonObject event = posted("/event");
        assertEquals("p1", event.get("partner").getAsString());
        assertEquals("connected", event.getAsJsonArray("tracking").get(0).getAsJsonObject().get("status").getAsString());
        // Both rows are deleted after the 200 answers.
        assertEquals(0, rows());
    }

    // Rules: delete only on "200", one sync at a time, only "initialize" events, the @Produces prefix.
    @Test
    public void rowsStayUnlessTheTrackerSays200AndOnlyInitializeEventsAreSent() throws Exception {
        db().getPlayTrackingDao().insert(playRow("v2"));
        storeEvent("initialize");
        // A row with a null tracking_type must be left out of the event payload.
        storeEvent(null);

        StubServers.SETTINGS.setProperty("tracker.status", "500");
        // The second call starts while the first sync is running and must not start another one,
        // which is why only two posts are expected.
        TrackingSync.getInstance().syncTracking(app);
        TrackingSync.getInstance().syncTracking(app);
        awaitSync();
        assertEquals(2, Tracker.POSTED.size());
        assertEquals(1, posted("/event").getAsJsonArray("tracking").size());
        // All three rows stay after the 500 answers, including the null-type row that is never
        // sent.
        assertEquals(3, rows());

        // A malformed answer keeps the rows and ends the sync, so that the next one runs
        StubServers.SETTINGS.setProperty("tracker.status", "200");
        syncAfter("[");
        assertEquals(3, rows());

        // With this prefix the answer is accepted. The two sent rows are deleted, leaving only the
        // null-type row, so no "initialize" rows remain.
        syncAfter("@Produces(\"application/json\")");
        assertEquals(1, rows());
        assertEquals(0, db().getTrackingDao().getInitializedTrackings().size());
    }

    @Test
    public void httpPosterReturnsNullForHtmlAndNon200Answers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/html") ? "<html><body>portal</body></html>" : "{\"status\":\"200\"}\n").getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes the server use chunked encoding. For /drop the handler then
            // throws after a partial write, so the client sees a truncated body.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, path.equals("/drop") ? 0 : body.length);
            exchange.getResponseBody().write(body);
            if (path.equals("/drop")) {
                // the connection drops before the body's end
                exchange.getResponseBody().flush();
                throw new IOException("dropped");
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The expected value lacks the trailing newline the server sends.
            assertEquals("{\"status\":\"200\"}", HttpPoster.getInstance().post(base + "/ok", "{}"));
            // An HTML page, a 500 status and a dropped body must each give null.
            assertNull(HttpPoster.getInstance().post(base + "/html", "{}"));
            assertNull(HttpPoster.getInstance().post(base + "/fail", "{}"));
            assertNull(HttpPoster.getInstance().post(base + "/drop", "{}"));
        } finally {
            server.stop(0);
        }
    }

    // Job 3
    @Test
    public void startFindsTheLocationAndTurnsTrackingOnAndStopSendsAndTurnsItOff() throws Exception {
        // Stored as the last known location, which start() must pick up before it returns, since
        // the latitude is asserted right after.
        locationAt(12.5, 77.25, true);
        TrackingSync.getInstance().start(app);
        // Expected as the text form of the double, here "12.5".
        assertEquals("12.5", TrackingSync.getInstance().getLatitude());
        assertTrue(SessionStore.getInstance().getTrackingEnabled());

        db().getPlayTrackingDao().insert(playRow("v3"));
        // stop must turn tracking off at once and start a sync, which is awaited below.
        TrackingSync.getInstance().stop(app);
        assertFalse(SessionStore.getInstance().getTrackingEnabled());
        awaitSync();
        assertEquals("v3", posted("/track").getAsJsonArray("tracking").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, rows());
    }

    // Job 4
    @Test
    public void requestLocationPutsTheDevicesLocationIntoThePayloads() throws Exception {
        // Delivered as a live update rather than as the last known location, so the listener path
        // is exercised.
        locationAt(28.625, 77.5, false);
        db().getPlayTrackingDao().insert(playRow("v4"));
        storeEvent("initialize");
        sync();
        for (String path : new String[]{"/track", "/event"}) {
            // 28.625 and 77.5 are exact in binary floating point, so their text forms come out
            // exactly as written.
            assertEquals("28.625", posted(path).get("latitude").getAsString());
            assertEquals("77.5", posted(path).get("longitude").getAsString());
        }
    }

    // Job 5
    @Test
    public void intentServicesReadTheirExtrasAndSendNothingForCommon() throws Exception {
        ShadowLog.clear();
        // These are the extras the services read; the values they log are checked below.
        Intent event = new Intent(app, EventIntentService.class).putExtra("eventid", "e1").putExtra("session_id", "S1");
        Robolectric.buildIntentService(EventIntentService.class, event).create().handleIntent();
        Intent play = new Intent(app, TrackingIntentService.class).putExtra("id", "v5").putExtra("timestamp", 123L);
        Robolectric.buildIntentService(TrackingIntentService.class, play).create().handleIntent();
        // Gives background work a second to run, then drains the tasks queued on the main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("session_id......S1", ShadowLog.getLogsForTag("session").get(0).msg);
        assertEquals("timestamp......123", ShadowLog.getLogsForTag("timestamp").get(0).msg);
        // No ApiClient log means neither intent led to anything being sent.
        assertTrue(ShadowLog.getLogsForTag("ApiClient").isEmpty());
    }
}
