package com.poc.vistaraweb.service.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.a_2;
import com.poc.vistaraweb.helper.AlarmScheduler;
import com.poc.vistaraweb.helper.NotificationHelper;
import com.poc.vistaraweb.model.NotificationData;
import com.poc.vistaraweb.service.NotificationApi;
import com.brasavan.network.util.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void a(a_2 remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.a());
        if (remoteMessage.b().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.b());
        }
        // Only a data entry under "tb_message" takes the custom path; its value is parsed as JSON
        // into NotificationData.
        String str_json = (String) remoteMessage.b().get("tb_message");
        if (!StringUtils.isEmpty(str_json)) {
            com.google.a.f gson = new com.google.a.f();
            NotificationData notifyData = gson.a(str_json, NotificationData.class);
            // A positive schedule time hands display to the alarm scheduler; zero or negative
            // shows the notification now.
            if (notifyData.getScheduleTime() > 0) {
                AlarmScheduler.scheduleNotification(this, notifyData.getScheduleTime(), notifyData.getTitle(), notifyData.getMessage(), notifyData.getNotificationId(), notifyData.getType(), notifyData.getPayload(), 0);
            } else {
                // An immediate notification with an empty type is not shown, though "received" is
                // still reported below.
                if (!StringUtils.isEmpty(notifyData.getType())) {
                    // Only type "sticky", in any case, passes false for the boolean flag; every
                    // other type passes true.
                    if (notifyData.getType().equalsIgnoreCase("sticky")) {
                        NotificationHelper.showNotification(this, notifyData.getTitle(), notifyData.getMessage(), notifyData.getNotificationId(), notifyData.getPayload(), false, 0);
                    } else {
                        NotificationHelper.showNotification(this, notifyData.getTitle(), notifyData.getMessage(), notifyData.getNotificationId(), notifyData.getPayload(), true, 0);
                    }
                }
            }
            NotificationApi.getInstance().sendNotificationStatus(this, notifyData.getNotificationId(), "received");
        } else if (remoteMessage.c() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().b());
            NotificationHelper.showNotification(this, remoteMessage.c().a(), remoteMessage.c().b(), null, "", true, 0);
        }
    }
}
