// Stand-in for the video player library, which no registry serves here.
package com.devbrackets.android.exomedia.listener;

/**
 * The controls' buttons. Returning true means the listener handled the click.
 */
public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();

    boolean onRotateClicked();
}
