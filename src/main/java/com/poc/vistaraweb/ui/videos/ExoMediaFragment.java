package com.poc.vistaraweb.ui.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.h;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.a.i;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.poc.vistaraweb.callback.ResultCallback;
import com.poc.vistaraweb.constants.StatusConstants;
import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.poc.vistaraweb.managers.ResumeManager;
import com.poc.vistaraweb.managers.SocketManager;
import com.poc.vistaraweb.service.EventIntentService;
import com.poc.vistaraweb.service.TrackingIntentService;
import com.poc.vistaraweb.service.socket.SocketClient;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTablePlayTracking;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.service.TrackingSync;
import com.brasavan.network.util.AppUtils;
import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

/**
 * Plays one playlist video, preceded by the next ad in rotation when an ad playlist is stored. It
 * also keeps resume positions, sends play and headset tracking, and reacts to PA messages and
 * network changes.
 */
public final class ExoMediaFragment extends h implements com.devbrackets.android.exomedia.a.b_2,
        com.devbrackets.android.exomedia.a.d, com.devbrackets.android.exomedia.a.g, i, ResultCallback {

    private final String logTag = getClass().getCanonicalName();
    Handler handler = new Handler();
    boolean headsetMessageShown = false;
    boolean trackingFinished = false;
    int skipCountdown = 0;
    // Counts down once a second while an ad plays, until the ad may be skipped.
    Runnable skipTicker = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.c()
                    && isAd) {
                // The decrement runs inside the posted runnable, so the check below may still see
                // the old value for one extra tick. That extra tick only reschedules once more; it
                // never skips the final step.
                skipText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (skipCountdown == 1) {
                            skipText.setClickable(true);
                            skipText.setText(" skip Ad ");

                        } else {
                            skipCountdown--;
                            skipText.setText(" you can skip to \n video  in " + skipCountdown + " sec");
                        }

                    }
                });
            }

            // skipCountdown is loaded from preferences in setupListeners, and this runnable only
            // ever lowers it.
            if (skipCountdown != 1)
                handler.postDelayed(this, 1000);
        }
    };
    private VideoView videoView;
    private boolean isPlaying = false;
    private TextView skipText;
    private boolean trackingStarted = false;

    private boolean isAd = false;
    private Context context;
    private String currentUrl = "";
    private boolean headsetPlugged = false;
    private LinearLayout refreshButton;
    WifiStateReceiver wifiReceiver;
    private RelativeLayout refreshOverlay;
    private LinearLayout cancelLayout;
    private RelativeLayout paLayout;
    private TextView paText;
    android.support.v4.b.d dialog = null;
    boolean autoPlay = true;

    public static ExoMediaFragment newInstance(VideoList.VideoFolder playlist, int position) {
        ExoMediaFragment video = new ExoMediaFragment();
        video.playlist = playlist;
        video.position = position;
        // newInstance overwrites instance and lastIndex, which are static. The fragment created
        // last decides the wrap point for every instance. For example, 4 videos give lastIndex 3.
        instance = video;
        lastIndex = playlist.getVideos().size() - 1;
        Log.i("position", "..." + position + "...." + lastIndex);
        return video;
    }

    VideoList.VideoFolder playlist, adPlaylist;
    int position, adIndex;
    private static int lastIndex = 0;
    static ExoMediaFragment instance;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(logTag, "wifiscanner" + isPlaying);
            // The position is read once, when the broadcast arrives, and is saved under the
            // current video's title.
            long position = videoView.getCurrentPosition();
            if (NetworkUtils.isWifiConnected(context)) {
                // After wifi returns with nothing playing, the current content video is reloaded
                // from its URL. This happens only in landscape and never during an ad.
                if (!videoView.c() && !isPlaying) {
                    autoPlay = true;
                    if (!isAd && isLandscape()) {
                        videoView.f();
                        videoView.setVideoURI(Uri.parse(playlist.getVideos().get(ExoMediaFragment.this.position).getUrl()));
                        Log.i(logTag, "wifiutils");
                    }
                } else {
                    if (!isAd && videoView.c() && videoView.getCurrentPosition() > 5000) {

                        ResumeManager.getInstance(context).saveDuration(context, playlist.getVideos().get(ExoMediaFragment.this.position).getTitle(), position);
                    }
                }
            } else {
                if (!isAd && videoView.c() && videoView.getCurrentPosition() > 5000) {
                    ResumeManager.getInstance(context).saveDuration(context, playlist.getVideos().get(ExoMediaFragment.this.position).getTitle(), position);


                }
            }

        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_exomedia,
                container, false);

        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        skipText = (TextView) rootView.findViewById(R.id.txtSkip);

        refreshButton = (LinearLayout) rootView.findViewById(R.id.ll_refresh);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);

        paText = (TextView) rootView.findViewById(R.id.txtPatxt);
        paLayout = (RelativeLayout) rootView.findViewById(R.id.rlPaMode);
        refreshOverlay = (RelativeLayout) rootView.findViewById(R.id.rr_refreshLayout);
        Log.i(logTag, "oncreateview" + isPlaying);

        setupListeners();
        setupPaMode();
        return rootView;
    }

    private void setupPaMode() {


        if (!"common".equalsIgnoreCase("train") && !"common".equalsIgnoreCase("common")) {
            SocketClient.messageListener = this;
            if (StatusConstants.STATUS_OFF.equalsIgnoreCase("ON")) {
                paLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void i(Bundle savedInstanceState) {
        super.i(savedInstanceState);
        Log.i(logTag, "onActivitycreated" + isPlaying + "isLandscape........." + isLandscape());
        if (isLandscape()) {
            loadVideo();
        }
    }

    @Override
    public void a_() {
        super.a_();
        Log.i(logTag, "onpause" + isPlaying);
        if ("common".equalsIgnoreCase("IFE")) {
            i().unregisterReceiver(headsetReceiver);
        }
    }


    private void updatePlayback(boolean headsetPlugged, String event) {
        // The "onPause" event skips the headset message but still saves the position.
        // headsetMessageShown limits the message to once per unplug and is cleared when a headset
        // is plugged in.
        if (!event.equalsIgnoreCase("onPause")) {

            if (!headsetPlugged) {
                if (!headsetMessageShown) {


                    if ("common".equalsIgnoreCase("IFE"))
                        CommonUtils.showToast(i(), a(R.string.headsetMessage));
                    headsetMessageShown = true;
                }
            } else {
                headsetMessageShown = false;
            }
        }
        if (videoView != null) {
            // Positions are saved only for content and only past 5000 ms, so very short views
            // never overwrite a resume point.
            if (!isAd && videoView.getCurrentPosition() > 5000)
                ResumeManager.getInstance(i()).saveDuration(i(), playlist.getVideos().get(position).getTitle(), videoView.getCurrentPosition());

            if ("common".equalsIgnoreCase("IFE")) {
                videoView.a(0.0f);
            }
            if (headsetPlugged) {
                videoView.e();
            }
            // Controls are hidden while an ad plays or when headsetPlugged is true.
            if (headsetPlugged || isAd)
                videoView.getVideoControls().setVisibility(View.GONE);

        }
    }

    private void applyHeadsetState(boolean isstart) {
        if (!isAd)
            Log.i("log", "###isAds###" + isAd + "##isstart##" + isstart + "##size##" + ResumeManager.getInstance(i()).getDuration(playlist.getVideos().get(position).getTitle()));
        // "ON" in StatusConstants.STATUS_OFF means PA mode is active. That state overrides the
        // headset state and goes straight to the plugged-in handling.
        if (StatusConstants.STATUS_OFF.equalsIgnoreCase("ON")) {
            updatePlayback(true, "");
        } else {
            if (!headsetPlugged) {


                if (!videoView.c()) {
                    if (resumeOnPrepare)
                        videoView.d();
                    Log.i(logTag, "isearphone start");

                }
                // Resuming from a saved position needs a stored value above 4000 ms and
                // resumeOnPrepare. autoPlay is cleared so that later calls, which pass autoPlay as
                // isstart, do not seek back again.
                if (!isAd && isstart && ResumeManager.getInstance(i()).getDuration(playlist.getVideos().get(position).getTitle()) > 4000 && resumeOnPrepare) {
                    videoView.a(ResumeManager.getInstance(i()).getDuration(playlist.getVideos().get(position).getTitle()));
                    autoPlay = false;
                }

                videoView.getVideoControls().setVisibility(View.VISIBLE);
                updatePlayback(false, "");
            } else {
                if (videoView != null && StatusConstants.STATUS_OFF.equalsIgnoreCase("OFF")) {
                    if (resumeOnPrepare)
                        videoView.d();
                    Log.i(logTag, "uspaoff");
                    if (!"common".equalsIgnoreCase("common"))
                        videoView.a(1.0f);


                    if (!isAd && isstart && ResumeManager.getInstance(i()).getDuration(playlist.getVideos().get(position).getTitle()) > 4000 && resumeOnPrepare) {
                        videoView.a(ResumeManager.getInstance(i()).getDuration(playlist.getVideos().get(position).getTitle()));
                        autoPlay = false;
                    }
                }
                // Controls are shown only for content with PA off. Ads and PA mode keep them
                // hidden so the video cannot be controlled.
                if (!isAd && StatusConstants.STATUS_OFF.equalsIgnoreCase("OFF")) {

                    videoView.getVideoControls().setVisibility(View.VISIBLE);
                } else {
                    videoView.getVideoControls().setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void c() {
        super.c();
        Log.i(logTag, "onstop" + isPlaying);
        if ("common".equalsIgnoreCase("train")) {
            unregisterWifiReceiver();
        }
        if (videoView != null && videoView.c()) {
            // isPlaying records that playback was running when c() ran. s() later clears it and
            // reapplies the headset state, so the restore happens only once.
            isPlaying = true;
            updatePlayback(true, "onPause");
        }
        Log.i(logTag, "onpause" + isPlaying);


    }

    @Override
    public void s() {
        super.s();
        Log.i(logTag, "onresume" + isPlaying);
        if (videoView != null) {
            // The flag is cleared before applyHeadsetState so a second s() without a c() in
            // between does not reapply it.
            if (isPlaying) {
                isPlaying = false;
                applyHeadsetState(autoPlay);
            }

        }
        if ("common".equalsIgnoreCase("IFE")) {
            if (SocketManager.getInstance(context).socket.f()) {
                SocketManager.getInstance(context).connect();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // The headset receiver is registered here and unregistered in a_() under the same
            // condition; the two must stay paired.
            i().registerReceiver(headsetReceiver, intentFilter);
        } else if (!"common".equalsIgnoreCase("common")) {

            if ("common".equalsIgnoreCase("train")) {
                if (wifiReceiver == null)
                    wifiReceiver = new WifiStateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // The wifi receiver is registered here and unregistered in c(). A single instance
                // is reused so that unregistering matches what was registered.
                i().registerReceiver(wifiReceiver, intentFilter);
            }


        }
    }

    private void unregisterWifiReceiver() {

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged here.
        try {
            if (wifiReceiver != null)
                i().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            Log.e("FragmentExoMedia", "exception while un-registering wifi changes.." + e.getMessage());
        }

    }

    private void setupListeners() {
        context = h();
        skipCountdown = AppPreferences.getSkipDuration(i());
        videoView.setOnPreparedListener(this);
        videoView.getVideoControls().setButtonListener(this);
        videoView.getVideoControls().setVisibilityListener(this);
        videoView.setOnCompletionListener(this);
        // With aspect-ratio measuring off and FIT_XY, the video is stretched to fill the view.
        videoView.setMeasureBasedOnAspectRatioEnabled(false);
        videoView.setScaleType(com.devbrackets.android.exomedia.core.video.a.b_2.FIT_XY);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking is sent while isAd is still true so the skipped ad is reported before
                // switching to the content video.
                if (isAd) {
                    sendTrackingIntent();
                    videoView.getVideoControls().setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(playlist.getVideos().get(position).getUrl()));

                    currentUrl = playlist.getVideos().get(position).getUrl();
                    skipText.setVisibility(View.GONE);
                    isAd = false;
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshOverlay.setVisibility(View.GONE);
                videoView.f();
                if (isLandscape())
                    loadVideo();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i().finish();
                refreshOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Videos are loaded only in landscape. The refresh button, wifi reconnect, auto-next and i()
     * all check this first.
     */
    public boolean isLandscape() {
        return j().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void l_() {
        Log.i(logTag, "onprepare");
        // After prepare, the headset and PA state is applied with autoPlay. That call may seek to
        // the saved position on the first prepare.
        videoView.d();
        applyHeadsetState(autoPlay);
        if (headsetPlugged) {
            applyHeadsetState(autoPlay);
        } else {
            updatePlayback(false, "");
        }



    }

    @Override
    public void t_() {

    }

    @Override
    public boolean m_() {
        return false;
    }

    @Override
    public boolean n_() {
        return false;
    }

    @Override
    public boolean o_() {
        return false;
    }

    @Override
    public boolean p_() {
        return false;
    }

    @Override
    public boolean q_() {
        return false;
    }

    @Override
    public boolean r_() {
        // Requests the orientation opposite to the current one.
        i().setRequestedOrientation(j().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return true;
    }

    boolean resumeOnPrepare = true;

    @Override
    public void s_() {
        // isAd is still set here, so a finished ad is reported as the ad and not as the content
        // video.
        sendTrackingIntent();
        if (isAd) {
            videoView.getVideoControls().setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(playlist.getVideos().get(position).getUrl()));
            isAd = false;
            skipText.setVisibility(View.GONE);
        } else {
            if (!isAd) {
                // When content finishes past 5000 ms, its saved position is reset to 0 so the next
                // play starts from the beginning. autoPlay is set again so the next video may
                // resume.
                if (videoView != null && videoView.getCurrentPosition() > 5000)
                    ResumeManager.getInstance(i()).saveDuration(i(), playlist.getVideos().get(position).getTitle(), 0);
                autoPlay = true;
            }

            if (AppPreferences.isAutoNextEnabled(context)) {
                // Auto-next wraps after lastIndex. For example, with lastIndex 3, positions go 0,
                // 1, 2, 3, then back to 0.
                if (position < lastIndex) {


                    position++;
                } else
                    position = 0;
                Log.i("position", "..." + position + "...." + lastIndex);
                if (isLandscape())
                    loadVideo();
            } else {
                // Without auto-next, the refresh overlay offers a replay or lets the user exit.
                videoView.getVideoControls().setVisibility(View.GONE);
                refreshOverlay.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onResult(String result) {
        Log.i("test", result);
        // View changes and StatusConstants updates are run on the UI thread, whatever thread
        // delivers the result.
        i().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("PA_ENABLED".equalsIgnoreCase(result)) {
                    // resumeOnPrepare is captured only when PA switches from off to on. A repeated
                    // PA_ENABLED then cannot overwrite whether playback was running.
                    if (!StatusConstants.STATUS_OFF.equalsIgnoreCase("ON")) {

                        resumeOnPrepare = videoView.c();
                    }
                    // STATUS_OFF is a shared static flag, so every fragment reading it sees this
                    // change.
                    StatusConstants.STATUS_OFF = "ON";
                    paLayout.setVisibility(View.VISIBLE);
                    updatePlayback(true, "");
                } else if ("PA_DISABLED".equalsIgnoreCase(result)) {

                    StatusConstants.STATUS_OFF = "OFF";
                    paLayout.setVisibility(View.GONE);
                    applyHeadsetState(autoPlay);
                }
            }
        });
    }

    @Override
    public void b(Bundle outState) {
        super.b(outState);
        Log.i(logTag, "onsaVedinstance" + isPlaying);
    }


    @Override
    public void j(Bundle savedInstanceState) {
        super.j(savedInstanceState);
        // isPlaying is restored from the "isPlaying" key only when a saved state exists.
        if (savedInstanceState != null)
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        Log.i(logTag, "onviewstaterestored" + isPlaying);
    }


    private void loadVideo() {
        // With a stored ad playlist, the next ad in rotation plays before the selected video.
        if (!StringUtils.isEmpty(AppPreferences.getAdPlaylistJson(i()))) {
            videoView.getVideoControls().setVisibility(View.GONE);
            adPlaylist = new com.google.a.f().a(AppPreferences.getAdPlaylistJson(i()), new com.google.a.c.a_2<VideoList.VideoFolder>() {
            }.b());
            int size = adPlaylist.getVideos().size();
            // adIndex keeps the index of the ad that is about to play. sendTrackingIntent reports
            // against this index, after the stored index below has already moved on.
            adIndex = AppPreferences.getAdIndex(i());
            // The stored index advances by one and wraps to 0 when it reaches size. For example,
            // with size 3 and a stored 2, ad 2 plays and 0 is stored.
            if (AppPreferences.getAdIndex(i()) < size) {
                videoView.setVideoURI(Uri.parse(adPlaylist.getVideos().get(AppPreferences.getAdIndex(i())).getUrl()));
                Log.wtf("FragmentExoMedia", AppPreferences.getAdIndex(i()) + ":" + size + ": " + adPlaylist.getVideos().get(AppPreferences.getAdIndex(i())).getUrl());
                AppPreferences.setAdIndex(i(), AppPreferences.getAdIndex(i()) + 1);
                if (AppPreferences.getAdIndex(i()) == size)
                    AppPreferences.setAdIndex(i(), 0);
            } else {
                // A stored index at or beyond size, for example after the list shrank, restarts
                // the rotation at ad 0 and stores 1.
                AppPreferences.setAdIndex(i(), 0);
                adIndex = AppPreferences.getAdIndex(i());
                videoView.setVideoURI(Uri.parse(adPlaylist.getVideos().get(AppPreferences.getAdIndex(i())).getUrl()));
                AppPreferences.setAdIndex(i(), AppPreferences.getAdIndex(i()) + 1);

                Log.wtf("FragmentExoMedia", AppPreferences.getAdIndex(i()) + ":" + size);

                if (AppPreferences.getAdIndex(i()) == size)
                    AppPreferences.setAdIndex(i(), 0);
            }
            currentUrl = adPlaylist.getVideos().get(AppPreferences.getAdIndex(i())).getUrl();
            isAd = true;
            skipText.setVisibility(View.VISIBLE);
            skipText.setClickable(false);
            // The skip countdown starts one second after the ad URI is set. The skip text stays
            // unclickable until the countdown finishes.
            handler.postDelayed(skipTicker, 1000);
        } else {
            try {
                // Any failure getting the selected video is printed and nothing loads; the
                // fragment stays as it is.
                if (playlist != null) {

                    videoView.setVideoURI(Uri.parse(playlist.getVideos().get(position).getUrl()));
                    skipText.setVisibility(View.GONE);
                    currentUrl = playlist.getVideos().get(position).getUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendTrackingIntent() {
        TrackingSync.getInstance().requestLocation(context);
        // A single timestamp feeds both the stored play record and the service intent, so both
        // share eventId, which is the android id plus the timestamp. For example, id "abc" and
        // timestamp 1000 give "abc1000".
        long timestamp = System.currentTimeMillis();
        if (isAd) {
            if (adPlaylist != null) {
                // The ad branch reports the ad at adIndex, which was captured before the rotation
                // advanced.
                sendPlayTracking(adPlaylist.getVideos().get(adIndex).getId(), videoView.getCurrentPosition(), timestamp);
                Intent intent = new Intent(i(), TrackingIntentService.class);
                intent.putExtra("id", adPlaylist.getVideos().get(adIndex).getId());
                intent.putExtra("duration", videoView.getCurrentPosition());
                intent.putExtra("eventId", AppUtils.getAndroidId(context) + timestamp);
                intent.putExtra("title", adPlaylist.getVideos().get(adIndex).getTitle());
                intent.putExtra("latitude", TrackingSync.getInstance().getLatitude());
                intent.putExtra("longitude", TrackingSync.getInstance().getLongitude());
                intent.putExtra("reg_id", AppPreferences.getRegId(context));
                intent.putExtra("partner", AppPreferences.getPartner(context));
                intent.putExtra("android_id", AppUtils.getAndroidId(i()));
                intent.putExtra("dataLimitReached", false);
                intent.putExtra("ip", CommonUtils.getWifiIpAddress(context));
                intent.putExtra("mac", NetworkUtils.getMacAddress());

                intent.putExtra("session_id", SessionStore.getInstance().getAuthToken());
                intent.putExtra("user_agent", "okhttp/3.9.0");
                intent.putExtra("timestamp", timestamp);

                i().startService(intent);


            }
        } else {
            if (playlist != null) {
                AppPreferences.setThanksMessage(context, "Thanks for watching " + playlist.getVideos().get(position).getTitle());
                sendPlayTracking(playlist.getVideos().get(position).getId(), videoView.getCurrentPosition(), timestamp);
                Intent intent = new Intent(i(), TrackingIntentService.class);
                intent.putExtra("android_id", AppUtils.getAndroidId(i()));
                intent.putExtra("id", playlist.getVideos().get(position).getId());
                intent.putExtra("duration", videoView.getCurrentPosition());
                intent.putExtra("eventId", AppUtils.getAndroidId(context) + timestamp);
                intent.putExtra("title", playlist.getVideos().get(position).getTitle());
                intent.putExtra("latitude", TrackingSync.getInstance().getLatitude());
                intent.putExtra("longitude", TrackingSync.getInstance().getLongitude());
                intent.putExtra("reg_id", AppPreferences.getRegId(context));
                intent.putExtra("partner", AppPreferences.getPartner(context));
                intent.putExtra("dataLimitReached", false);

                intent.putExtra("ip", CommonUtils.getWifiIpAddress(context));

                intent.putExtra("mac", NetworkUtils.getMacAddress());

                intent.putExtra("session_id", SessionStore.getInstance().getAuthToken());
                intent.putExtra("user_agent", "okhttp/3.9.0");
                intent.putExtra("timestamp", timestamp);
                i().startService(intent);

                // Only a content report sets trackingFinished, and that stops a() from sending a
                // second report.
                trackingStarted = true;
                trackingFinished = true;
            }

        }
        // The tracking sync is requested after the intent has been queued.
        TrackingSync.getInstance().syncTracking(i());

    }

    /**
     * Any failure here, including context not being an ActivityVideoDetail, is printed and
     * swallowed so playback is not interrupted.
     */
    public void sendPlayTracking(String camId, long duration, long timestamp) {
        try {
            EntityTablePlayTracking tracking = new EntityTablePlayTracking();

            tracking.setAndroidId(AppUtils.getAndroidId(i()));

            tracking.setCamId(camId);
            tracking.setDataLimitReached(false);


            tracking.setDuration(duration);

            tracking.setIp(CommonUtils.getWifiIpAddress(context));

            tracking.setMac(NetworkUtils.getMacAddress());

            tracking.setEventId(AppUtils.getAndroidId(i()) + timestamp);
            tracking.setDeviceModel(AppUtils.getDeviceModel());
            tracking.setSessionId(SessionStore.getInstance().getAuthToken());
            tracking.setTimestamp(timestamp);
            tracking.setUserAgent("okhttp/3.9.0");
            tracking.setLatitude(String.valueOf(TrackingSync.getInstance().getLatitude()));
            tracking.setLongitude(String.valueOf(TrackingSync.getInstance().getLongitude()));
            Log.i("TAG", "Tracking data" + new com.google.a.f().a(tracking, EntityTablePlayTracking.class));
            ((ActivityVideoDetail) context).saveTracking(tracking);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void a() {
        super.a();

        Log.i(logTag, "ondestroy" + isPlaying);
        // The position and tracking are taken before videoView.f() and a() run on the view.
        long position = videoView.getCurrentPosition();
        if (!isAd && playlist != null && position > 5000)
            ResumeManager.getInstance(i()).saveDuration(i(), playlist.getVideos().get(this.position).getTitle(), position);
        if (!trackingFinished)
            sendTrackingIntent();

        videoView.f();
        videoView.a();
        if (!"common".equalsIgnoreCase("train") && !"common".equalsIgnoreCase("common")) {
            SocketClient.messageListener = null;
        }
    }

    @Override
    public void m() {
        try {
            // Fullscreen setup failures are ignored.
            i().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            i().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("test", intent.getAction());
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The extra "state" is 0 for unplugged and 1 for plugged, and -1 here when it is
                // missing, which falls through to the default.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        sendHeadsetEvent(false);
                        headsetPlugged = false;
                        Log.d(i().getLocalClassName(), "Headset is unplugged");
                        updatePlayback(false, "");
                        break;
                    case 1:
                        sendHeadsetEvent(true);
                        Log.d(i().getLocalClassName(), "Headset is  plugged");
                        // headsetPlugged must be set before applyHeadsetState, which reads it.
                        headsetPlugged = true;
                        applyHeadsetState(autoPlay);
                        break;
                    default:
                        Log.d(i().getLocalClassName(), "I have no idea what the headset state is");
                }
            }
        }
    };

    public void sendHeadsetEvent(boolean isPlugged) {
        TrackingSync.getInstance().requestLocation(context);
        long timestamp = System.currentTimeMillis();
        Intent intent = new Intent(context, EventIntentService.class);
        EntityTableTracking tracking = new EntityTableTracking();
        tracking.setUser("client");

        tracking.setLongitude(TrackingSync.getInstance().getLongitude());
        tracking.setLatitude(TrackingSync.getInstance().getLatitude());
        tracking.setEventId(CommonUtils.getDeviceId(context) + timestamp);
        tracking.setEventName("initialize");
        intent.putExtra("reg_id", AppPreferences.getRegId(context));

        intent.putExtra("partner", AppPreferences.getPartner(context));
        intent.putExtra("user", "client");

        intent.putExtra("latitude", TrackingSync.getInstance().getLatitude());
        intent.putExtra("longitude", TrackingSync.getInstance().getLongitude());
        // The timestamp goes into the intent as a string but into the database entity as a long.
        // Both records use the same eventid.
        intent.putExtra("timestamp", "" + timestamp);

        intent.putExtra("session_id", SessionStore.getInstance().getAuthToken());
        if (!isPlugged) {
            tracking.setStatus("earphone disconnected");
            intent.putExtra("status", "earphone disconnected");

            // The preference records the last earphone state, whatever the outcome of the database
            // insert below.
            AppPreferences.setEarphoneDisconnected(context, true);
        } else {
            tracking.setStatus("earphone connected");
            intent.putExtra("status", "earphone connected");

            AppPreferences.setEarphoneDisconnected(context, false);
        }
        // A failed database insert is printed, and the service intent is still started afterwards.
        try {

            tracking.setSessionId(SessionStore.getInstance().getAuthToken());
            tracking.setTimestamp(timestamp);
            ((ActivityVideoDetail) context).getAppController().getDatabaseHelper().insertTracking(tracking);

        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.putExtra("eventid", CommonUtils.getDeviceId(context) + timestamp);
        context.startService(intent);
    }
}
