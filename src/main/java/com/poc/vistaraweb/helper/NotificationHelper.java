/*
 * Builds and posts the app's notifications, using the platform builder plus a channel on Android O
 * and later and the support builder on older versions. When an image URL is given, Glide loads the
 * bitmap on the main thread and the notification is built in its callback. Otherwise the
 * notification is built at once, and resumeFlage can select a bundled picture. Every notification
 * is posted under one fixed id, so each new one replaces the one shown before. The manager and the
 * channel are cached in static fields and reused across calls.
 */
package com.poc.vistaraweb.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.poc.vistaraweb.MainActivity;
import com.poc.vistaraweb.broadcast.NotificationBroadcastReceiver;
import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

public class NotificationHelper {

    /**
     * Set lazily by getNotificationManager and kept for the life of the process.
     */
    private static NotificationManager notificationManager;
    /**
     * Created once, then changed in place by each createChannel call.
     */
    private static NotificationChannel notificationChannel;

    /**
     * When clearable is false the notification cannot be swiped away. When it is true, dismissing
     * it fires a broadcast carrying id. It must not be null, because it is unboxed. resumeFlage is
     * used only when there is no image; the image path always passes 0.
     */
    public static void showNotification(final Context context, final String title, final String description, final String id, final String imageUrl, final Boolean clearable,final int resumeFlage) {
        // Read only by the pre-O builder. On O and later, the sound comes from the channel.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Because the id is fixed, posting again replaces the notification currently shown.
        final int requestId = 121;

        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("notificationOpen");
        intent.putExtra("id", id);
        // NEW_TASK allows launching from a non-activity context. CLEAR_TASK removes the existing
        // task, so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_ONE_SHOT: the tap intent can fire once and is shared by all
        // notifications from this helper; FLAG_UPDATE_CURRENT gives it the newest id.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        if (!StringUtils.isEmpty(imageUrl)) {
            // Glide's into() must run on the main thread, so the load is posted there for callers
            // on any thread. The notification is posted only if the bitmap is delivered to
            // onResourceReady.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    Notification notification;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // Registering the existing "default" id again keeps the
                                        // importance and light settings from when the channel was
                                        // first created. Only settings the platform allows to
                                        // change, such as the description, are updated.
                                        getNotificationManager(context).createNotificationChannel(createChannel(description));
                                        notification = buildBuilder(context, title, description, contentIntent, resource, clearable,0).build();

                                    } else {
                                        notification = buildCompatBuilder(context, title, description, contentIntent, notificationSound, resource, clearable,0).build();
                                    }
                                    if (!clearable) {
                                        // FLAG_NO_CLEAR keeps the notification through clear-all
                                        // and swipe, so the delete intent is needed only in the
                                        // clearable case.
                                        notification.flags |= Notification.FLAG_NO_CLEAR;
                                    } else {
                                        notification.deleteIntent = createReceiverIntent(context, id);
                                    }

                                    postNotification(context, requestId, notification);
                                }
                            });
                }
            });
        } else {
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getNotificationManager(context).createNotificationChannel(createChannel(description));
                notification = buildBuilder(context, title, description, contentIntent, null, clearable,resumeFlage).build();
            } else {
                notification = buildCompatBuilder(context, title, description, contentIntent, notificationSound, null, clearable,resumeFlage).build();
            }
            if (!clearable) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            } else {
                notification.deleteIntent = createReceiverIntent(context, id);
            }

            postNotification(context, requestId, notification);
        }

    }

    /**
     * The first call creates a high-importance "default" channel. Every call sets its description
     * to the current notification text.
     */
    private static NotificationChannel createChannel(String description) {
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel("default", "VuScreen", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            return notificationChannel;
        }

        notificationChannel.setDescription(description);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return notificationChannel;
    }

    private static PendingIntent createReceiverIntent(Context context, String id) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notificationOpen");
        intent.putExtra("id", id);
        // Request code 0 with one fixed action means all delete intents share a single
        // PendingIntent. FLAG_UPDATE_CURRENT gives it the newest id, and FLAG_ONE_SHOT lets it
        // fire only once.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Chooses one of three layouts: a big picture of the downloaded image, a big text style when
     * there is no image and style is 0, or the bundled resume picture for any other style.
     */
    private static NotificationCompat.Builder buildCompatBuilder(Context context, String title, String description, PendingIntent contentIntent, Uri sound, Bitmap image, Boolean clearable,int style) {
        NotificationCompat.Builder builder;
        if (image == null) {
            // bigpic style for resume
            if(style==0) {  // default style for notification
                builder = new NotificationCompat.Builder(context, "default")
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setChannelId("default")
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                        .setSmallIcon(R.drawable.launcher);
            }else {  // custom style for notification with big pic
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.resumemovie);
                builder = new NotificationCompat.Builder(context, "default")
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setChannelId("default")
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(icon).setSummaryText(description))
                        .setSmallIcon(R.drawable.launcher);
            }
        } else {
            // No setChannelId call is needed here, because the constructor already sets "default".
            builder = new NotificationCompat.Builder(context, "default")
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.launcher)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(image).setSummaryText(description));
        }
        return builder;
    }

    /**
     * Unlike the compat builder, only style 1 selects the resume picture. Any other value with no
     * image gets the big text layout.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static Notification.Builder buildBuilder(Context context, String title, String description, PendingIntent contentIntent, Bitmap image, Boolean clearable,int style) {
        Notification.Builder builder;
        if (image == null) {
            // bigpic style for resume

            if(style==1) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.resumemovie);
                // The second setStyle replaces the BigTextStyle, so only the picture style takes
                // effect.
                builder = new Notification.Builder(context, "default")
                        .setContentTitle(title)
                        .setContentText(description)
                        .setStyle(new Notification.BigTextStyle().bigText(description))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.launcher)
                        .setStyle(new Notification.BigPictureStyle()
                                .bigPicture(icon));
            }else {
                builder = new Notification.Builder(context, "default")
                        .setContentTitle(title)
                        .setContentText(description)
                        .setStyle(new Notification.BigTextStyle().bigText(description))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.launcher);
            }
        } else {
            // As above, the BigPictureStyle overrides the earlier BigTextStyle.
            builder = new Notification.Builder(context, "default")
                    .setContentTitle(title)
                    .setContentText(description)
                    .setStyle(new Notification.BigTextStyle().bigText(description))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.launcher)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(image));
        }
        return builder;
    }

    private static void postNotification(Context context, int requestId, Notification notification) {
        getNotificationManager(context).notify(requestId, notification);
    }

    private static NotificationManager getNotificationManager(Context context) {
        // Not synchronized. The service is fetched from whichever context arrives first.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
