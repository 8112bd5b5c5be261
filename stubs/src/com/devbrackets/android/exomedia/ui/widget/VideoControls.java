// Stand-in for the video player library, which no registry serves here: a play/pause button and a
// rotate button over the video, telling their listeners of clicks and of being shown or hidden.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

/**
 * Only play/pause and rotate buttons exist in this stub, so the button listener's previous, next,
 * rewind and fast-forward callbacks are never called from here, unlike ExoMedia's controls, which
 * have previous and next buttons.
 */
public class VideoControls extends LinearLayout {

    private VideoControlsButtonListener buttonListener;
    private VideoControlsVisibilityListener visibilityListener;

    public VideoControls(Context context, final VideoView videoView) {
        super(context);
        Button playPause = new Button(context);
        playPause.setText("Play/Pause");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener == null || !buttonListener.onPlayPauseClicked()) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
            }
        });
        addView(playPause);
        Button rotate = new Button(context);
        rotate.setText("Rotate");
        rotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onRotateClicked();
                }
            }
        });
        addView(rotate);
    }

    public void setButtonListener(VideoControlsButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setVisibilityListener(VideoControlsVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            if (visibility == VISIBLE) {
                visibilityListener.onControlsShown();
            } else {
                visibilityListener.onControlsHidden();
            }
        }
    }
}
