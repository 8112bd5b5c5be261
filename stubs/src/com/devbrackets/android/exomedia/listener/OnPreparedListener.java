// Stand-in for the video player library, which no registry serves here.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
