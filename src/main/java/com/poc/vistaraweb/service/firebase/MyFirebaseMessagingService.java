/*
 * Handles each incoming push message. A data payload under the key tb_message is parsed from JSON
 * into NotificationData. It is then either scheduled through AlarmScheduler for its invoke
 * timestamp or shown at once through NotificationHelper, and is reported back with trackGcm as
 * received. A message without that key but with a notification part is shown from its title and
 * body, with no tracking call.
 */
package com.poc.vistaraweb.service.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.poc.vistaraweb.helper.AlarmScheduler;
import com.poc.vistaraweb.helper.NotificationHelper;
import com.poc.vistaraweb.model.NotificationData;
import com.poc.vistaraweb.service.ApiClient;
import com.brasavan.network.util.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        // Map.get gives null when the payload has no tb_message key; such messages fall through to
        // the notification branch below.
        String str_json = remoteMessage.getData().get("tb_message");
        if (!StringUtils.isEmpty(str_json)) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            NotificationData notifyData = gson.fromJson(str_json, NotificationData.class);
            // Any positive timestamp defers the message to an alarm, and the subcategory goes to
            // AlarmScheduler unchanged; zero or a negative value takes the immediate path.
            if (notifyData.getInvokeTimestamp() > 0) {
                AlarmScheduler.setAlarm(this, notifyData.getInvokeTimestamp(), notifyData.getTitle(), notifyData.getDescription(), notifyData.getId(), notifyData.getSubCategory(), notifyData.getImageUrl(), 0);
            } else {
                // An immediate message with no subcategory shows nothing, but it is still reported
                // as received below.
                if (!StringUtils.isEmpty(notifyData.getSubCategory())) {
                    // The sixth showNotification argument is false only for the subcategory
                    // sticky, in any letter case; every other subcategory passes true.
                    if (notifyData.getSubCategory().equalsIgnoreCase("sticky")) {
                        NotificationHelper.showNotification(this, notifyData.getTitle(), notifyData.getDescription(), notifyData.getId(), notifyData.getImageUrl(), false, 0);
                    } else {
                        NotificationHelper.showNotification(this, notifyData.getTitle(), notifyData.getDescription(), notifyData.getId(), notifyData.getImageUrl(), true, 0);
                    }
                }
            }
            // Runs after both the alarm path and the immediate path, including immediate messages
            // that showed nothing.
            ApiClient.getInstance().trackGcm(this, notifyData.getId(), "received");
        } else if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A plain notification has no id, so null is passed in its place, with an empty image
            // URL.
            NotificationHelper.showNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null, "", true, 0);
        }
    }
}
