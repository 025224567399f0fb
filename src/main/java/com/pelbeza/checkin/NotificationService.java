/*
 * Firebase messaging service that turns each incoming message with a notification payload into a
 * high-priority system notification and then asks Core to refresh the main activity. Messages
 * without a notification payload are ignored. A new registration token is stored in Core.
 */
package com.pelbeza.checkin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification());
        }
    }

    private void sendNotification(RemoteMessage.Notification rcmNotification) {
        // Create notification
        createNotificationChannel();
        // Channel id "1" must match the one registered in createNotificationChannel, which runs
        // first so that the channel exists on API 26+ before the notification is posted.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(rcmNotification.getBody());
        // A null or empty title falls back to the app name, so the notification always has a
        // title.
        if (rcmNotification.getTitle() != null && !rcmNotification.getTitle().equals("")) {
            builder.setContentTitle(rcmNotification.getTitle());
        } else {
            builder.setContentTitle(getString(R.string.app_name));
        }
        // Big text style lets a long body expand instead of being cut to a single line.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(rcmNotification.getBody()));
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // The fixed id 1 means each new message replaces the previous notification rather than
            // adding another one.
            notificationManager.notify(1, builder.build());
        }
        // The refresh runs even when the notification manager was unavailable.
        Core.getInstance().aggiorna();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "San Benedetto";
            String description = "San Benedetto";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not reset it, so calling this for
            // every message leaves the earlier settings in place.
            NotificationChannel channel = new NotificationChannel("1", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Core.getInstance().setToken(s);
    }
}
