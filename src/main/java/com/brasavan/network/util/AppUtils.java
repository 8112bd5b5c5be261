package com.brasavan.network.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.brasavan.network.config.DefaultUrls;
import com.brasavan.network.config.UrlProvider;

/**
 * Device, app and server facts shared by the payloads and the screens.
 */
public class AppUtils {

    /**
     * When set, WifiConnectActivity drops the current Wi-Fi connection once on resume.
     */
    public static boolean debug = false;

    private static final UrlProvider serverConfig = new DefaultUrls();

    public static UrlProvider getServerConfig() {
        return serverConfig;
    }

    /**
     * The host to use for an address the code names; the "server.host" property overrides it.
     */
    public static String getHost(String address) {
        return System.getProperty("server.host", address);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The client's platform, sent as the payloads' interface.
     */
    public static String getPlatformCode() {
        return "android";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
