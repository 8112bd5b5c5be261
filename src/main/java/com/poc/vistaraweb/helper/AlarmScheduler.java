/*
 * Schedules a one-time wake-up alarm that later broadcasts to AlarmBroadcast, carrying the
 * notification's title, text, id, subcategory, image URL and image resource as extras. The single
 * static method builds the intent, wraps it in a pending broadcast keyed by the alarm second, and
 * hands it to the system alarm service.
 */
package com.poc.vistaraweb.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.poc.vistaraweb.broadcast.AlarmBroadcast;

public class AlarmScheduler {

    public static void setAlarm(Context context, long timeMillis, String title, String description, String notificationId, String subcategory,String imageURL,int timebombImage) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Converts epoch milliseconds to whole seconds, e.g. 1700000000500 becomes 1700000000.
        int requestCode = (int) (timeMillis / 1000);

        Intent intent = new Intent(context, AlarmBroadcast.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("id", notificationId);
        intent.putExtra("subcategory", subcategory);
        intent.putExtra("imageurl",imageURL);
        intent.putExtra("timebombImage",timebombImage);

        // The request code is the alarm time in seconds, so alarms for other times stay; one for the
        // same second replaces the earlier one and its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // If the alarm service is unavailable, nothing is scheduled, no toast is shown and no
        // error is raised.
        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device. set() lets the system batch
            // the alarm, so delivery can come later than timeMillis.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
            Toast.makeText(context, "ALARM ON", Toast.LENGTH_SHORT).show();
        }
    }

}
