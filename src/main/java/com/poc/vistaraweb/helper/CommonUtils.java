/*
 * Static helpers shared across the app: log strings built from the session store, toasts and alert
 * dialogs, a running-service check, today's 23:01 time, device, Wi-Fi and package identifiers, a
 * blocking HTTP GET, and a seconds-to-text formatter. The class holds no state apart from its log
 * tag, and each method reads only from the context or platform objects it is given. The update
 * dialog casts its context to ReceiverActivity when it is cancelled, so it must be shown from that
 * activity.
 */
package com.poc.vistaraweb.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.poc.vistaraweb.ReceiverActivity;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getCanonicalName();

    /**
     * The session's id and seconds left, for the log.
     */
    public static String getDataInfo() {
        return "session " + SessionStore.getInstance().getSessionId() + ", " + SessionStore.getInstance().getRemainingTime() + " s left";
    }

    /**
     * The current date and time, for the log.
     */
    public static String getTimeInfo() {
        return new java.util.Date().toString();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name against every running service the platform
        // reports to this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void showDialog(Context context, String msg, String positiveMsg, String negativeMsg,
                                  DialogInterface.OnClickListener positiveClickListener,
                                  DialogInterface.OnClickListener negativeClickListener) {
        // Passing a null title makes showTitledDialog skip setTitle.
        showTitledDialog(context, null, msg, positiveMsg, negativeMsg,
                positiveClickListener, negativeClickListener);
    }

    public static void showTitledDialog(final Context context, String title, String msg, String positiveMsg, String negativeMsg,
                                        DialogInterface.OnClickListener positiveClickListener,
                                        DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveMsg, positiveClickListener);
        // The negative button is added only when its text is non-empty. A null listener is
        // replaced with one that only dismisses the dialog.
        if (!StringUtils.isEmpty(negativeMsg))
            builder.setNegativeButton(negativeMsg, negativeClickListener == null ? new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } : negativeClickListener);

        // Because the dialog is cancelable, Back or a tap outside closes it without calling either
        // listener.
        builder.show();
    }

    public static void showTimeoutDialog(final Context context, final android.view.View.OnClickListener tryListener, final android.view.View.OnClickListener exitListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the dialog supplies the container through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.timeout_layout1, null);
        alertDialogBuilder.setView(view);
        // Not cancelable, so the user can leave only through one of the two buttons.
        alertDialogBuilder.setCancelable(false);

        // The button handlers are attached after show() because they need the created AlertDialog.
        // Each handler dismisses the dialog first, then forwards the click to the caller's
        // listener.
        final AlertDialog alertDialog = alertDialogBuilder.show();
        view.findViewById(R.id.btnTry).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                tryListener.onClick(v);
            }
        });
        view.findViewById(R.id.btnExit).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                exitListener.onClick(v);
            }
        });

    }

    /**
     * Returns 23:01 on today's date in local time. The date is not advanced, so the result is in
     * the past when it is called after 23:01.
     */
    public static long getNightTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 1);
        long time = calendar.getTimeInMillis();
        // The remainder strips seconds and milliseconds. For example, a time ending in :01:37.250
        // loses 37250 ms.
        return (time - (time % (60 * 1000))); // truncate to the whole minute
    }

    public static void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        // When the dialog is not cancellable, Back cannot close it. Otherwise the upgrade flag is
        // cleared as soon as the dialog is built, before the user answers.
        if(!AppPreferences.isCancellable(context)){
            builder.setCancelable(false);
        }else {
            AppPreferences.setUpgrade(context,false);
            builder.setCancelable(true);
        }
        TextView textview = new TextView(context);
        textview.setText(R.string.update_message);
        textview.setBackgroundColor(Color.WHITE);
        textview.setPadding(15, 15, 15, 0);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.BLACK);
        textview.setTextSize(22);
        builder.setCustomTitle(textview);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // Opens the store listing for this app's own package. If no activity can
                    // handle the link, the exception is caught and a toast is shown.
                    Intent playstore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getAppPackageName(context)));
                    context.startActivity(playstore);
                } catch (Exception exception) {
                    Toast.makeText(context, "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    exception.printStackTrace();
                }
            }
        });
        // Cancellation can happen only in the cancellable case. The context must be a
        // ReceiverActivity, or this cast throws.
        builder.setOnCancelListener(new  DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((ReceiverActivity)context).onUpdateDialogCancelled();
            }
        });
        builder.show();
    }

    public static String getWifiIpAddress(Context context) {
        @SuppressLint("WifiManagerLeak")
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // The int holds the address with its first octet in the low byte. For example, 0x0100A8C0
        // gives 192.168.0.1.
        String ipAddresss = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        if (ipAddresss.equalsIgnoreCase("0.0.0.0")) {
            return "0.0.0.0";
        } else {
            return ipAddresss;
        }
    }

    /**
     * Blocks on network I/O, so it must not run on the main thread. It returns the body lines
     * joined without newlines, or null on a non-200 status or an exception thrown before reading
     * starts.
     */
    public static String fetchUrl(String url) {
        Log.v(TAG, "URL : " + url);
        StringBuffer buffer = null;
        try {
            final URL objUrl = new URL(url);
            final HttpURLConnection conn = (HttpURLConnection) objUrl.openConnection();
            // For error statuses, getInputStream throws before the buffer exists, so control
            // reaches the catch and the method returns null.
            final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            buffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();
            // The status is checked only after the body is read. Any code other than 200,
            // including other 2xx codes such as 204, discards the text.
            if(conn.getResponseCode()!=200){
                buffer=null;
            }
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "Error : " + e.getMessage());
        }
        return ((buffer != null) ? buffer.toString() : null);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName;
        // The prefix test is case-sensitive. For example, "Google" with "Pixel 4" gives
        // "GOOGLEPIXEL 4", and the space removal below then makes it "GOOGLEPIXEL4".
        if (model.startsWith(manufacturer)) {
            deviceName = model.toUpperCase(Locale.getDefault());
        } else {
            deviceName = (manufacturer.toUpperCase() + model.toUpperCase());
        }
        if (deviceName.contains(" "))
            deviceName = deviceName.replaceAll(" ", "");
        return deviceName;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String formatDuration(String durationString) {
        // An empty string counts as 0. Non-numeric text throws NumberFormatException to the
        // caller.
        Integer durationInt = Integer.parseInt(StringUtils.isEmpty(durationString) ? "0" : durationString);
        String duration = "";
        // Hours drop the leftover seconds: 3725 gives "1 hr 2 min", 125 gives "2 min 5 sec" and 45
        // gives "45 sec". Negative values fall into the "sec" branch, e.g. "-5 sec".
        if (durationInt >= 3600) {
            int hours = durationInt / 3600;
            int mins = (durationInt - hours * 3600) / 60;
            duration = hours + " hr " + mins + " min";
        } else {
            if (durationInt < 60) {
                duration = durationInt + " sec";
            } else {
                int mins = durationInt / 60;
                int secs = durationInt - mins * 60;
                duration = mins + " min " + secs + " sec";
            }
        }
        return duration;
    }

    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            // Looks up this app's own package. If the lookup throws, the exception is ignored and
            // "" is returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
        }
        return packageName;
    }
}
