package com.poc.vistaraweb.helper;

import android.content.Context;
import android.os.Build;

public class VersionUtils {

    /**
     * The API level of the device the app runs on.
     */
    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
