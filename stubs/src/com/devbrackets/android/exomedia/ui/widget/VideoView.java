// Stand-in for the video player library, which no registry serves here: a renderer is not rebuilt,
// so this view hands playback to the framework's android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends RelativeLayout {

    private final android.widget.VideoView player;
    private final VideoControls videoControls;
    private MediaPlayer mediaPlayer;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoControls = new VideoControls(context, this);
        LayoutParams controlsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(videoControls, controlsParams);
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                listener.onPrepared();
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    /**
     * The framework's view fills this one whatever is asked, as FIT_XY does.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /**
     * The scale type is ignored in this stub, unlike ExoMedia, where it sets how the video is
     * scaled in the view.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    public void release() {
        player.suspend();
        mediaPlayer = null;
    }

    /**
     * ExoMedia takes the position as a long, but this stub casts it to int, so positions above
     * Integer.MAX_VALUE milliseconds wrap.
     */
    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Applies to the prepared media only.
     */
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
