// Stand-in for the video player library, which no registry serves here.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    FIT_XY
}
