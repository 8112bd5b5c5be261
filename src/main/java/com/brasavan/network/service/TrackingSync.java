/*
 * Uploads stored tracking rows to the server and deletes them once the server reports success.
 * syncTracking runs on a background thread: it loads initialized event rows and all play rows,
 * posts play rows to the track URL and event rows to the event URL through HttpPoster, and removes
 * each set only after its reply parses with status "200". Each request body is built from device
 * and app details, the last known location and values from AppPreferences. start fetches a
 * location and sets the tracking flag in SessionStore; stop triggers a sync and clears the flag.
 */
package com.brasavan.network.service;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.brasavan.network.database.DatabaseHandler;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTablePlayTracking;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.payload.EventTrackingPayload;
import com.brasavan.network.payload.PlayTrackingPayload;
import com.brasavan.network.payload.TrackingResponse;
import com.brasavan.network.service2.LocationFinder;
import com.brasavan.network.util.AppUtils;
import com.brasavan.network.util.StringUtils;

import java.util.List;

public class TrackingSync {

    /**
     * Holds a single space until a location arrives, so payloads carry a blank rather than null
     * before the first fix.
     */
    private String latitude = " ";

    private String longitude = " ";

    private static TrackingSync instance = null;

    /**
     * Cached between getDatabase and releaseDatabase so that one sync run acquires the OrmLite
     * helper once and releases it once.
     */
    private DatabaseHandler databaseHelper;

    /**
     * Static flag that makes syncTracking ignore calls while a run is in progress; the worker
     * thread clears it as its last step.
     */
    private static boolean syncing = false;

    private TrackingSync() {

    }

    public static TrackingSync getInstance() {
        if (instance == null) {
            instance = new TrackingSync();
        }
        return instance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The lookup answers through a callback, so the coordinates change only when it reports a
     * location; a null location keeps the previous values.
     */
    public void requestLocation(Context context) {
        LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
            @Override
            public void onLocationFound(Location location) {
                if (location != null) {
                    // Stored as strings, so 12.5 becomes "12.5", because the payload fields are
                    // strings.
                    setLatitude("" + location.getLatitude());
                    setLongitude("" + location.getLongitude());
                }
            }
        };

        LocationFinder locationFinder = new LocationFinder();
        locationFinder.requestLocation(context, locationCallback);
    }

    /**
     * Asks for a fresh location and turns tracking on.
     */
    public void start(Context context) {
        // The location request answers later, so the first sync after start may still send blank
        // coordinates.
        requestLocation(context);
        SessionStore.getInstance().setTrackingEnabled(true);
    }

    /**
     * Sends what is stored and turns tracking off.
     */
    public void stop(Context context) {
        // syncTracking only starts a thread and returns, so the flag turns off before the upload
        // finishes.
        syncTracking(context);
        SessionStore.getInstance().setTrackingEnabled(false);
    }

    /**
     * Returns at once. If a run is still going, the call does nothing, so rows stored in the
     * meantime wait for a later call.
     */
    public void syncTracking(final Context context) {
        if (!syncing) {
            syncing = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<EntityTableTracking> trackingData = null;
                    List<EntityTablePlayTracking> playData = null;
                    // If the first read throws, neither list is loaded; if only the second read
                    // throws, the event rows are still sent.
                    try {
                        trackingData = getDatabase(context).getTrackingDao().getInitializedTrackings();
                        playData = getDatabase(context).getPlayTrackingDao().getAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(playData != null && playData.size() > 0){
                        Log.i("Tracking","tracking data" + playData.size());
                        // HttpPoster returns null on any failure, a non-200 status or an HTML
                        // body, and the empty check below treats that as no answer.
                        String response = HttpPoster.getInstance().post(AppUtils.getServerConfig().getTrackUrl(),
                                buildTrackingJson(context,playData));
                        if(!StringUtils.isEmpty(response)){
                            Log.i("Tracking",response);

                            String validJSON;

                            // Strips the literal @Produces text when the reply contains it,
                            // leaving the rest for Gson.
                            if(response.contains("@Produces(\"application/json\")")){
                                validJSON = response.replace("@Produces(\"application/json\")", "");
                            }
                            else
                                validJSON = response;
                            Gson gson = new Gson();
                            TrackingResponse trackingResponse = null;
                            try {
                                trackingResponse = gson.fromJson(validJSON,TrackingResponse.class);
                            } catch (JsonSyntaxException e) {
                                // A malformed answer leaves the rows for the next sync
                                e.printStackTrace();
                            }

                            // Rows are deleted only on status "200". Any other status, a parse
                            // failure or no reply keeps them, so they are sent again on the next
                            // run.
                            if(trackingResponse!=null && !StringUtils.isEmpty(trackingResponse.getStatus()) &&
                                    trackingResponse.getStatus().equalsIgnoreCase("200")) {

                                try{
                                    // Passes the list that was sent, so rows written after the
                                    // read are not part of this delete.
                                    getDatabase(context).getPlayTrackingDao().deleteByIds(playData);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    else{
                        Log.i("Tracking","no tracking data");
                    }

                    // Event rows go through the same steps as play rows, using the event URL and
                    // the event table.
                    if(trackingData != null && trackingData.size() > 0){
                        Log.i("Tracking","event data" + trackingData.size());
                        String response = HttpPoster.getInstance().post(AppUtils.getServerConfig().getEventUrl(),
                                buildEventTrackingJson(context,trackingData));
                        if(!StringUtils.isEmpty(response)){
                            Log.i("Tracking",response);

                            String validJSON;

                            if(response.contains("@Produces(\"application/json\")")){
                                validJSON = response.replace("@Produces(\"application/json\")", "");
                            }
                            else
                                validJSON = response;
                            Gson gson = new Gson();
                            TrackingResponse eventResponse = null;
                            try {
                                eventResponse = gson.fromJson(validJSON,TrackingResponse.class);
                            } catch (JsonSyntaxException e) {
                                // A malformed answer leaves the rows for the next sync
                                e.printStackTrace();
                            }

                            if(eventResponse!=null && !StringUtils.isEmpty(eventResponse.getStatus()) &&
                                    eventResponse.getStatus().equalsIgnoreCase("200")) {

                                try{
                                    getDatabase(context).getTrackingDao().deleteByIds(trackingData);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    else{
                        Log.i("Tracking","no event data");
                    }

                    // Releases the helper acquired by getDatabase, then clears the flag so the
                    // next syncTracking call can start a run.
                    releaseDatabase();
                    syncing = false;

                }
            });
            thread.start();
        }
    }

    /**
     * Fills the shared device fields, plus the partner, registration and server device ids from
     * preferences. It then serializes with Expose filtering, so only annotated fields are written.
     * The JSON is built twice, once for the log and once for the return value.
     */
    private String buildTrackingJson(Context context,List<EntityTablePlayTracking> playData) {
        PlayTrackingPayload playTrackingPayload = new PlayTrackingPayload();

        playTrackingPayload.setModel(AppUtils.getDeviceModel());
        playTrackingPayload.setNetworkInterface(AppUtils.getPlatformCode());
        playTrackingPayload.setDeviceId(AppUtils.getAndroidId(context));
        playTrackingPayload.setBuildVersion(AppUtils.getVersionName(context));
        playTrackingPayload.setVersionCode(AppUtils.getVersionCode(context));
        playTrackingPayload.setPackageName(AppUtils.getPackageName(context));
        playTrackingPayload.setLatitude(getLatitude());

        playTrackingPayload.setLongitude(getLongitude());

        playTrackingPayload.setPartner(AppPreferences.getPartner(context));
        playTrackingPayload.setRegId(AppPreferences.getRegId(context));
        playTrackingPayload.setTrackingEntries(playData);
        playTrackingPayload.setServerDeviceId(AppPreferences.getServerDeviceId(context));

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        Log.i("Tracking","Tracker"+gson.toJson(playTrackingPayload,PlayTrackingPayload.class));
        return gson.toJson(playTrackingPayload,PlayTrackingPayload.class);

    }

    /**
     * Builds the event body from the same sources as the play body, but wraps the event rows
     * instead.
     */
    private String buildEventTrackingJson(Context context,List<EntityTableTracking> trackingData){
        EventTrackingPayload eventTrackingPayload = new EventTrackingPayload();

        eventTrackingPayload.setModel(AppUtils.getDeviceModel());
        eventTrackingPayload.setDeviceId(AppUtils.getAndroidId(context));
        eventTrackingPayload.setBuildVersion(AppUtils.getVersionName(context));
        eventTrackingPayload.setVersionCode(AppUtils.getVersionCode(context));
        eventTrackingPayload.setNetworkInterface(AppUtils.getPlatformCode());
        eventTrackingPayload.setLatitude(getLatitude());


        eventTrackingPayload.setLongitude(getLongitude());


        eventTrackingPayload.setServerDeviceId(AppPreferences.getServerDeviceId(context));
        eventTrackingPayload.setPartner(AppPreferences.getPartner(context));
        eventTrackingPayload.setRegId(AppPreferences.getRegId(context));
        eventTrackingPayload.setPackageName(AppUtils.getPackageName(context));
        eventTrackingPayload.setTrackingEntries(trackingData);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Log.i("Tracking","EventTrack"+gson.toJson(eventTrackingPayload,EventTrackingPayload.class));
        return gson.toJson(eventTrackingPayload,EventTrackingPayload.class);
    }

    /**
     * OpenHelperManager counts each getHelper call, so caching keeps it to one acquisition per
     * run, matching the single release in releaseDatabase.
     */
    private DatabaseHandler getDatabase(Context context) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHandler.class);
        }
        return databaseHelper;
    }

    private void releaseDatabase() {
        // When getDatabase was never called in a run, nothing was acquired and no release is made.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
