/*
 * Plays a playlist of videos in a fragment, optionally putting the next ad from a rotating ad
 * playlist (stored as JSON in preferences) before the selected video. loadVideo picks the ad or
 * content URI. The player's onPrepared callback then goes through applyHeadsetState and
 * updatePlayback, which decide whether to start, seek to a saved resume point, pause, mute or show
 * controls. Those decisions depend on the headset flag, resumeOnPrepare and the shared
 * StatusConstants.STATUS_OFF value that onResult switches between "ON" and "OFF". Finished,
 * skipped or abandoned videos are reported through sendTrackingIntent, and lifecycle callbacks
 * save the playback position through ResumeManager. newInstance must be used to create the
 * fragment, because it sets the playlist, position and the static lastIndex.
 */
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public final class ExoMediaFragment extends Fragment implements com.devbrackets.android.exomedia.listener.OnPreparedListener,
        com.devbrackets.android.exomedia.listener.OnCompletionListener, com.devbrackets.android.exomedia.listener.VideoControlsButtonListener, com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener, ResultCallback {

    private final String logTag = getClass().getCanonicalName();
    /**
     * Holds the pending skipTicker runs; onDestroy removes them before the player is released.
     */
    Handler handler = new Handler();
    /**
     * Makes the headset toast appear once per unplugged spell; updatePlayback clears it again when
     * called with true.
     */
    boolean headsetMessageShown = false;
    /**
     * Set only after a content report is sent and cleared by loadVideo, so onDestroy reports a
     * video only if its end or skip was not already reported.
     */
    boolean trackingFinished = false;
    /**
     * Seconds left before an ad may be skipped, shown in skipText. If the ticker and the view
     * share the main thread, a timeout of 5 shows 4, 3, 2 and 1, and then "skip Ad" on the next
     * tick.
     */
    int skipCountdown = 0;
    // Counts down once a second while an ad plays, until the ad may be skipped.
    Runnable skipTicker = new Runnable() {
        @Override
        public void run() {
            // Nothing is counted while the ad is paused, but the ticker keeps rescheduling itself,
            // so the countdown resumes with playback.
            if (videoView != null && videoView.isPlaying()
                    && isAd) {
                skipText.post(new Runnable() {
                    @Override
                    public void run() {
                        // At 1 the value is not lowered again, so the check below stops
                        // rescheduling the ticker.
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

            // skipCountdown is loaded from preferences in setupListeners and for each ad in
            // loadVideo, and this runnable only ever lowers it.
            if (skipCountdown != 1)
                handler.postDelayed(this, 1000);
        }
    };
    private VideoView videoView;
    /**
     * Unlike videoView.isPlaying(), this records that playback was running when onStop ran, so
     * onResume knows to reapply the headset state.
     */
    private boolean isPlaying = false;
    private TextView skipText;
    private boolean trackingStarted = false;

    /**
     * True while an ad URI is loaded; it selects which playlist tracking reads and stops ad
     * positions from being saved as resume points.
     */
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
    android.app.Dialog dialog = null;
    /**
     * Passed as isstart to applyHeadsetState, where true allows a seek to the saved position. It
     * is cleared after a seek so later calls do not seek again. Completion and a wifi reconnect
     * set it back to true.
     */
    boolean autoPlay = true;

    /**
     * The wrap bound is computed from the playlist size. For example, 4 videos give lastIndex 3,
     * and finishing video 3 with autoplay on moves position back to 0.
     */
    public static ExoMediaFragment newInstance(VideoList.VideoFolder playlist, int position) {
        ExoMediaFragment video = new ExoMediaFragment();
        video.playlist = playlist;
        video.position = position;
        instance = video;
        lastIndex = playlist.getVideos().size() - 1;
        Log.i("position", "..." + position + "...." + lastIndex);
        return video;
    }

    /**
     * position indexes playlist. adIndex holds the index of the ad currently loaded, which
     * sendTrackingIntent reads for the ad report.
     */
    VideoList.VideoFolder playlist, adPlaylist;
    int position, adIndex;
    /**
     * Static, so each newInstance call overwrites it for every instance of this fragment.
     */
    private static int lastIndex = 0;
    static ExoMediaFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On a network change, the receiver saves the resume point of content that has played past 5
     * seconds. If wifi is connected and nothing is playing, it instead sets autoPlay and reloads
     * the current content URI so the next prepare can seek to the saved point.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(logTag, "wifiscanner" + isPlaying);
            // This local shadows the position field, so the playlist index is read through
            // ExoMediaFragment.this.position.
            long position = videoView.getCurrentPosition();
            if (NetworkUtils.isWifiConnected(context)) {
                if (!videoView.isPlaying() && !isPlaying) {
                    autoPlay = true;
                    if (!isAd && isLandscape()) {
                        videoView.stopPlayback();
                        videoView.setVideoURI(Uri.parse(playlist.getVideos().get(ExoMediaFragment.this.position).getUrl()));
                        Log.i(logTag, "wifiutils");
                    }
                } else {
                    if (!isAd && videoView.isPlaying() && videoView.getCurrentPosition() > 5000) {

                        ResumeManager.getInstance(context).saveDuration(context, playlist.getVideos().get(ExoMediaFragment.this.position).getTitle(), position);
                    }
                }
            } else {
                if (!isAd && videoView.isPlaying() && videoView.getCurrentPosition() > 5000) {
                    ResumeManager.getInstance(context).saveDuration(context, playlist.getVideos().get(ExoMediaFragment.this.position).getTitle(), position);


                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // The view lookups below must finish before setupListeners and setupPaMode run, because
        // both use these fields directly.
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

    /**
     * When its guard holds, registers this fragment as the socket message listener so onResult
     * receives PA messages, and shows the PA layout if the shared status is already "ON".
     */
    private void setupPaMode() {


        if (!"common".equalsIgnoreCase("train") && !"common".equalsIgnoreCase("common")) {
            SocketClient.messageListener = this;
            if (StatusConstants.STATUS_OFF.equalsIgnoreCase("ON")) {
                paLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A video is loaded at this point only in landscape; in portrait nothing is set on the player
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(logTag, "onActivitycreated" + isPlaying + "isLandscape........." + isLandscape());
        if (isLandscape()) {
            loadVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "onpause" + isPlaying);
        if ("common".equalsIgnoreCase("IFE")) {
            getActivity().unregisterReceiver(headsetReceiver);
        }
    }


    /**
     * The parameter shadows the headsetPlugged field. Except for the "onPause" event, a false
     * value shows the headset toast once and a true value resets that flag. Then, for content past
     * 5 seconds, the position is saved. Passing true pauses the player and hides the controls, and
     * the controls are also hidden during ads.
     */
    private void updatePlayback(boolean headsetPlugged, String event) {
        if (!event.equalsIgnoreCase("onPause")) {

            if (!headsetPlugged) {
                if (!headsetMessageShown) {


                    if ("common".equalsIgnoreCase("IFE"))
                        CommonUtils.showToast(getActivity(), getString(R.string.headsetMessage));
                    headsetMessageShown = true;
                }
            } else {
                headsetMessageShown = false;
            }
        }
        if (videoView != null) {
            if (!isAd && videoView.getCurrentPosition() > 5000)
                ResumeManager.getInstance(getActivity()).saveDuration(getActivity(), playlist.getVideos().get(position).getTitle(), videoView.getCurrentPosition());

            if ("common".equalsIgnoreCase("IFE")) {
                videoView.setVolume(0.0f);
            }
            if (headsetPlugged) {
                videoView.pause();
            }
            if (headsetPlugged || isAd)
                videoView.getVideoControls().setVisibility(View.GONE);

        }
    }

    /**
     * When the shared status is "ON", playback is paused through updatePlayback(true). Otherwise
     * it starts the player if resumeOnPrepare allows it, and seeks to the saved position when
     * isstart is true and more than 4000 ms are stored. Saved values are either above 5000 or 0
     * (set on completion), so a finished title starts from the beginning again.
     */
    private void applyHeadsetState(boolean isstart) {
        if (!isAd)
            Log.i("log", "###isAds###" + isAd + "##isstart##" + isstart + "##size##" + ResumeManager.getInstance(getActivity()).getDuration(playlist.getVideos().get(position).getTitle()));
        if (StatusConstants.STATUS_OFF.equalsIgnoreCase("ON")) {
            updatePlayback(true, "");
        } else {
            if (!headsetPlugged) {


                if (!videoView.isPlaying()) {
                    // resumeOnPrepare is false when PA was enabled while the player was paused, so
                    // the player is not restarted afterwards.
                    if (resumeOnPrepare)
                        videoView.start();
                    Log.i(logTag, "isearphone start");

                }
                if (!isAd && isstart && ResumeManager.getInstance(getActivity()).getDuration(playlist.getVideos().get(position).getTitle()) > 4000 && resumeOnPrepare) {
                    videoView.seekTo(ResumeManager.getInstance(getActivity()).getDuration(playlist.getVideos().get(position).getTitle()));
                    // Clearing autoPlay stops onResume, PA disabling or a headset plug from
                    // seeking back to the stored point a second time.
                    autoPlay = false;
                }

                videoView.getVideoControls().setVisibility(View.VISIBLE);
                updatePlayback(false, "");
            } else {
                // With the headset field true, the player is started and possibly seeked only
                // while the shared status is "OFF". Controls are shown only for content in that
                // state.
                if (videoView != null && StatusConstants.STATUS_OFF.equalsIgnoreCase("OFF")) {
                    if (resumeOnPrepare)
                        videoView.start();
                    Log.i(logTag, "uspaoff");
                    if (!"common".equalsIgnoreCase("common"))
                        videoView.setVolume(1.0f);


                    if (!isAd && isstart && ResumeManager.getInstance(getActivity()).getDuration(playlist.getVideos().get(position).getTitle()) > 4000 && resumeOnPrepare) {
                        videoView.seekTo(ResumeManager.getInstance(getActivity()).getDuration(playlist.getVideos().get(position).getTitle()));
                        autoPlay = false;
                    }
                }
                if (!isAd && StatusConstants.STATUS_OFF.equalsIgnoreCase("OFF")) {

                    videoView.getVideoControls().setVisibility(View.VISIBLE);
                } else {
                    videoView.getVideoControls().setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(logTag, "onstop" + isPlaying);
        if ("common".equalsIgnoreCase("train")) {
            unregisterWifiReceiver();
        }
        if (videoView != null && videoView.isPlaying()) {
            // isPlaying records that playback was running when onStop ran. onResume later clears
            // it and reapplies the headset state, so the restore happens only once.
            isPlaying = true;
            // The "onPause" event skips the toast step. Passing true saves the content position,
            // pauses the player and hides the controls.
            updatePlayback(true, "onPause");
        }
        Log.i(logTag, "onpause" + isPlaying);


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onresume" + isPlaying);
        if (videoView != null) {
            // The flag is cleared before applyHeadsetState so a second onResume without an onStop
            // in between does not reapply it.
            if (isPlaying) {
                isPlaying = false;
                applyHeadsetState(autoPlay);
            }

        }
        if ("common".equalsIgnoreCase("IFE")) {
            // Reconnects the shared socket if it was closed while the fragment was in the
            // background.
            if (SocketManager.getInstance(context).socket.isClosed()) {
                SocketManager.getInstance(context).connect();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // The headset receiver is registered here and unregistered in onPause under the same
            // condition; the two must stay paired.
            getActivity().registerReceiver(headsetReceiver, intentFilter);
        } else if (!"common".equalsIgnoreCase("common")) {

            if ("common".equalsIgnoreCase("train")) {
                if (wifiReceiver == null)
                    wifiReceiver = new WifiStateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // The wifi receiver is registered here and unregistered in onStop. A single
                // instance is reused so that unregistering matches what was registered.
                getActivity().registerReceiver(wifiReceiver, intentFilter);
            }


        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * any exception is logged and ignored.
     */
    private void unregisterWifiReceiver() {

        try {
            if (wifiReceiver != null)
                getActivity().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            Log.e("FragmentExoMedia", "exception while un-registering wifi changes.." + e.getMessage());
        }

    }

    /**
     * Captures the context used later by tracking and the receivers, and loads the initial skip
     * timeout. It wires the player callbacks to this fragment and stretches video to fill the view
     * instead of keeping its aspect ratio.
     */
    private void setupListeners() {
        context = getContext();
        skipCountdown = AppPreferences.getAdTimeout(getActivity());
        videoView.setOnPreparedListener(this);
        videoView.getVideoControls().setButtonListener(this);
        videoView.getVideoControls().setVisibilityListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setMeasureBasedOnAspectRatioEnabled(false);
        videoView.setScaleType(com.devbrackets.android.exomedia.core.video.scale.ScaleType.FIT_XY);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendTrackingIntent runs while isAd is still true, so the report covers the
                // skipped ad and its watched time. Clearing isAd first would report the content
                // video instead.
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
        // The overlay appears only when autoplay is off, in which case position was not advanced.
        // Refresh therefore replays the same video, preceded by an ad if an ad playlist is stored.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshOverlay.setVisibility(View.GONE);
                videoView.stopPlayback();
                if (isLandscape())
                    loadVideo();
            }
        });

        // Closes the hosting activity, which ends playback through this fragment's onDestroy.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                refreshOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Videos are loaded only in landscape. The refresh button, wifi reconnect, auto-next and
     * onActivityCreated all check this first.
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * After starting playback, applyHeadsetState may pause it or seek it. With the headset flag
     * set it is applied a second time, and because autoPlay is cleared after a seek, that second
     * call does not seek again.
     */
    @Override
    public void onPrepared() {
        Log.i(logTag, "onprepare");
        videoView.start();
        applyHeadsetState(autoPlay);
        if (headsetPlugged) {
            applyHeadsetState(autoPlay);
        } else {
            updatePlayback(false, "");
        }



    }

    @Override
    public void onControlsShown() {

    }

    /**
     * Returning false from these button callbacks leaves the controls to perform their default
     * action.
     */
    @Override
    public boolean onPlayPauseClicked() {
        return false;
    }

    @Override
    public boolean onPreviousClicked() {
        return false;
    }

    @Override
    public boolean onNextClicked() {
        return false;
    }

    @Override
    public boolean onRewindClicked() {
        return false;
    }

    @Override
    public boolean onFastForwardClicked() {
        return false;
    }

    /**
     * Toggles between portrait and landscape and returns true, so the controls do nothing further.
     */
    @Override
    public boolean onRotateClicked() {
        getActivity().setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return true;
    }

    /**
     * Whether applyHeadsetState may start the player. onResult captures it when PA is switched on,
     * so playback resumes after PA only if it was playing before.
     */
    boolean resumeOnPrepare = true;

    /**
     * The report is sent first, while isAd still describes what finished. An ad then hands over to
     * the content at the same position. For content, a saved position of 0 makes the next play
     * start fresh. Playback then advances with wraparound or shows the refresh overlay, for
     * example position 2 with lastIndex 2 becomes 0.
     */
    @Override
    public void onCompletion() {
        sendTrackingIntent();
        if (isAd) {
            videoView.getVideoControls().setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(playlist.getVideos().get(position).getUrl()));
            isAd = false;
            skipText.setVisibility(View.GONE);
        } else {
            if (!isAd) {
                if (videoView != null && videoView.getCurrentPosition() > 5000)
                    ResumeManager.getInstance(getActivity()).saveDuration(getActivity(), playlist.getVideos().get(position).getTitle(), 0);
                autoPlay = true;
            }

            if (AppPreferences.isAutoplay(context)) {
                if (position < lastIndex) {


                    position++;
                } else
                    position = 0;
                Log.i("position", "..." + position + "...." + lastIndex);
                if (isLandscape())
                    loadVideo();
            } else {
                videoView.getVideoControls().setVisibility(View.GONE);
                refreshOverlay.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Messages may arrive off the main thread, so the view and player work is posted to the UI
     * thread. Strings other than the two PA values are logged and ignored.
     */
    @Override
    public void onResult(String result) {
        Log.i("test", result);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("PA_ENABLED".equalsIgnoreCase(result)) {
                    // resumeOnPrepare is captured only on the change into "ON". A repeated
                    // PA_ENABLED while already paused would otherwise overwrite it with false.
                    if (!StatusConstants.STATUS_OFF.equalsIgnoreCase("ON")) {

                        resumeOnPrepare = videoView.isPlaying();
                    }
                    // STATUS_OFF is a static shared value, so this change is seen by every later
                    // applyHeadsetState call and by setupPaMode.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(logTag, "onsaVedinstance" + isPlaying);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A bundle without the key restores false.
        if (savedInstanceState != null)
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        Log.i(logTag, "onviewstaterestored" + isPlaying);
    }


    /**
     * With a stored ad playlist, an ad is loaded and the rotation index in preferences moves
     * forward, wrapping to 0. For example, with 3 ads and a stored index of 2, ad 2 plays and 3 is
     * stored as 0. A stored index of 5 is out of range, so it is reset, ad 0 plays and 1 is
     * stored. adIndex keeps the index of the ad that is playing.
     */
    private void loadVideo() {
        // A newly loaded video is reported again when it ends or the screen closes
        trackingFinished = false;
        // With a stored ad playlist, the next ad in rotation plays before the selected video.
        if (!StringUtils.isEmpty(AppPreferences.getAdPlaylistJson(getActivity()))) {
            videoView.getVideoControls().setVisibility(View.GONE);
            // The JSON is parsed again on every load, so changes to the stored ad playlist apply
            // to the next video.
            adPlaylist = new com.google.gson.Gson().fromJson(AppPreferences.getAdPlaylistJson(getActivity()), new com.google.gson.reflect.TypeToken<VideoList.VideoFolder>() {
            }.getType());
            int size = adPlaylist.getVideos().size();
            adIndex = AppPreferences.getAdIndex(getActivity());
            if (AppPreferences.getAdIndex(getActivity()) < size) {
                videoView.setVideoURI(Uri.parse(adPlaylist.getVideos().get(AppPreferences.getAdIndex(getActivity())).getUrl()));
                Log.wtf("FragmentExoMedia", AppPreferences.getAdIndex(getActivity()) + ":" + size + ": " + adPlaylist.getVideos().get(AppPreferences.getAdIndex(getActivity())).getUrl());
                AppPreferences.setAdIndex(getActivity(), AppPreferences.getAdIndex(getActivity()) + 1);
                if (AppPreferences.getAdIndex(getActivity()) == size)
                    AppPreferences.setAdIndex(getActivity(), 0);
            } else {
                AppPreferences.setAdIndex(getActivity(), 0);
                adIndex = AppPreferences.getAdIndex(getActivity());
                videoView.setVideoURI(Uri.parse(adPlaylist.getVideos().get(AppPreferences.getAdIndex(getActivity())).getUrl()));
                AppPreferences.setAdIndex(getActivity(), AppPreferences.getAdIndex(getActivity()) + 1);

                Log.wtf("FragmentExoMedia", AppPreferences.getAdIndex(getActivity()) + ":" + size);

                if (AppPreferences.getAdIndex(getActivity()) == size)
                    AppPreferences.setAdIndex(getActivity(), 0);
            }
            currentUrl = adPlaylist.getVideos().get(AppPreferences.getAdIndex(getActivity())).getUrl();
            isAd = true;
            skipText.setVisibility(View.VISIBLE);
            skipText.setClickable(false);
            // The skip countdown starts again from the ad timeout one second after the ad URI is
            // set. The skip text stays unclickable until the countdown finishes.
            skipCountdown = AppPreferences.getAdTimeout(getActivity());
            handler.postDelayed(skipTicker, 1000);
        } else {
            // Any failure while setting the content URI, such as an index outside the playlist, is
            // printed and leaves the player unchanged.
            try {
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

    /**
     * Requests a location fix, then reports the ad or content video in two ways: a local row
     * through sendPlayTracking and an intent to TrackingIntentService. The duration is the player
     * position in milliseconds, which is about the full length at completion and the watched part
     * at a skip. syncTracking runs in both cases.
     */
    private void sendTrackingIntent() {
        TrackingSync.getInstance().requestLocation(context);
        long timestamp = System.currentTimeMillis();
        if (isAd) {
            if (adPlaylist != null) {
                sendPlayTracking(adPlaylist.getVideos().get(adIndex).getId(), videoView.getCurrentPosition(), timestamp);
                Intent intent = new Intent(getActivity(), TrackingIntentService.class);
                intent.putExtra("id", adPlaylist.getVideos().get(adIndex).getId());
                intent.putExtra("duration", videoView.getCurrentPosition());
                // The event id is the Android id followed by the millisecond timestamp, the same
                // value sendPlayTracking builds, so the service event and the local row share it.
                intent.putExtra("eventId", AppUtils.getAndroidId(context) + timestamp);
                intent.putExtra("title", adPlaylist.getVideos().get(adIndex).getTitle());
                intent.putExtra("latitude", TrackingSync.getInstance().getLatitude());
                intent.putExtra("longitude", TrackingSync.getInstance().getLongitude());
                intent.putExtra("reg_id", AppPreferences.getRegId(context));
                intent.putExtra("partner", AppPreferences.getPartner(context));
                intent.putExtra("android_id", AppUtils.getAndroidId(getActivity()));
                intent.putExtra("dataLimitReached", false);
                intent.putExtra("ip", CommonUtils.getWifiIpAddress(context));
                intent.putExtra("mac", NetworkUtils.getMacAddress());

                intent.putExtra("session_id", SessionStore.getInstance().getAuthToken());
                intent.putExtra("user_agent", "okhttp/3.9.0");
                intent.putExtra("timestamp", timestamp);

                getActivity().startService(intent);


            }
        } else {
            if (playlist != null) {
                // Only content updates the stored "last played" message; ads do not change it.
                AppPreferences.setLastPlayed(context, "Thanks for watching " + playlist.getVideos().get(position).getTitle());
                sendPlayTracking(playlist.getVideos().get(position).getId(), videoView.getCurrentPosition(), timestamp);
                Intent intent = new Intent(getActivity(), TrackingIntentService.class);
                intent.putExtra("android_id", AppUtils.getAndroidId(getActivity()));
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
                getActivity().startService(intent);

                // Only a content report sets trackingFinished, and that stops onDestroy from
                // sending a second report.
                trackingStarted = true;
                trackingFinished = true;
            }

        }
        TrackingSync.getInstance().syncTracking(getActivity());

    }

    /**
     * Builds a play-tracking row and passes it to the host activity's saveTracking, so the host
     * must be ActivityVideoDetail. Any exception, including a failed cast, is printed and the row
     * is dropped. Coordinates are stored as strings here, while the intent carries them as
     * numbers.
     */
    public void sendPlayTracking(String camId, long duration, long timestamp) {
        try {
            EntityTablePlayTracking tracking = new EntityTablePlayTracking();

            tracking.setAndroidId(AppUtils.getAndroidId(getActivity()));

            tracking.setCampId(camId);
            tracking.setDataLimitReached(false);


            tracking.setDuration(duration);

            tracking.setIp(CommonUtils.getWifiIpAddress(context));

            tracking.setMac(NetworkUtils.getMacAddress());

            tracking.setEventId(AppUtils.getAndroidId(getActivity()) + timestamp);
            tracking.setModel(AppUtils.getDeviceModel());
            tracking.setSessionId(SessionStore.getInstance().getAuthToken());
            tracking.setTimestamp(timestamp);
            tracking.setUserAgent("okhttp/3.9.0");
            tracking.setLatitude(String.valueOf(TrackingSync.getInstance().getLatitude()));
            tracking.setLongitude(String.valueOf(TrackingSync.getInstance().getLongitude()));
            Log.i("TAG", "Tracking data" + new com.google.gson.Gson().toJson(tracking, EntityTablePlayTracking.class));
            ((ActivityVideoDetail) context).saveTracking(tracking);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(logTag, "ondestroy" + isPlaying);
        // The position and tracking are taken before stopPlayback() and release() run on the view.
        long position = videoView.getCurrentPosition();
        if (!isAd && playlist != null && position > 5000)
            ResumeManager.getInstance(getActivity()).saveDuration(getActivity(), playlist.getVideos().get(this.position).getTitle(), position);
        // If an ad is on screen, this reports the ad, and trackingFinished stays false.
        if (!trackingFinished)
            sendTrackingIntent();

        // Removing the ticker first keeps it from touching the player after release.
        handler.removeCallbacks(skipTicker);
        videoView.stopPlayback();
        videoView.release();
        if (!"common".equalsIgnoreCase("train") && !"common".equalsIgnoreCase("common")) {
            SocketClient.messageListener = null;
        }
    }

    /**
     * Whenever the controls hide, the window becomes fullscreen and the navigation bar is hidden.
     * Any exception, such as one raised when the fragment has no activity, is swallowed.
     */
    @Override
    public void onControlsHidden() {
        try {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Android sets the "state" extra of ACTION_HEADSET_PLUG to 0 for unplugged and 1 for plugged.
     * The field is updated before the playback call because applyHeadsetState reads it. Unplugging
     * saves the position and may show the toast but does not pause, while plugging in reapplies
     * the start and seek rules.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("test", intent.getAction());
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        sendHeadsetEvent(false);
                        headsetPlugged = false;
                        Log.d(getActivity().getLocalClassName(), "Headset is unplugged");
                        updatePlayback(false, "");
                        break;
                    case 1:
                        sendHeadsetEvent(true);
                        Log.d(getActivity().getLocalClassName(), "Headset is  plugged");
                        headsetPlugged = true;
                        applyHeadsetState(autoPlay);
                        break;
                    default:
                        Log.d(getActivity().getLocalClassName(), "I have no idea what the headset state is");
                }
            }
        }
    };

    /**
     * Records an earphone connect or disconnect in two places: a local tracking row inserted
     * through the host activity's DAO and an intent to EventIntentService, both with the same
     * event id. It also stores the disconnected flag in preferences. If the database insert fails,
     * the exception is printed and the service is still started.
     */
    public void sendHeadsetEvent(boolean isPlugged) {
        TrackingSync.getInstance().requestLocation(context);
        long timestamp = System.currentTimeMillis();
        Intent intent = new Intent(context, EventIntentService.class);
        EntityTableTracking tracking = new EntityTableTracking();
        tracking.setUser("client");

        tracking.setLongitude(TrackingSync.getInstance().getLongitude());
        tracking.setLatitude(TrackingSync.getInstance().getLatitude());
        tracking.setEventId(CommonUtils.getAndroidId(context) + timestamp);
        tracking.setTrackingType("initialize");
        intent.putExtra("reg_id", AppPreferences.getRegId(context));

        intent.putExtra("partner", AppPreferences.getPartner(context));
        intent.putExtra("user", "client");

        intent.putExtra("latitude", TrackingSync.getInstance().getLatitude());
        intent.putExtra("longitude", TrackingSync.getInstance().getLongitude());
        // The timestamp goes to the service as a string here, while the local row keeps it as a
        // long.
        intent.putExtra("timestamp", "" + timestamp);

        intent.putExtra("session_id", SessionStore.getInstance().getAuthToken());
        if (!isPlugged) {
            tracking.setStatus("earphone disconnected");
            intent.putExtra("status", "earphone disconnected");

            AppPreferences.setEarphoneDisconnected(context, true);
        } else {
            tracking.setStatus("earphone connected");
            intent.putExtra("status", "earphone connected");

            AppPreferences.setEarphoneDisconnected(context, false);
        }
        try {

            tracking.setSessionId(SessionStore.getInstance().getAuthToken());
            tracking.setTimestamp(timestamp);
            ((ActivityVideoDetail) context).getHelper().getTrackingDao().insert(tracking);

        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.putExtra("eventid", CommonUtils.getAndroidId(context) + timestamp);
        context.startService(intent);
    }
}
