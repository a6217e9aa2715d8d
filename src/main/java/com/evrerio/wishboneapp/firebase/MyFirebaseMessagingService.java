package com.evrerio.wishboneapp.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.appboy.AppboyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.SplashActivity;

/**
 * Receives FCM messages and, for those the Braze helper does not handle, posts a local
 * notification from its notification payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Calling method to generate notification if message is from Braze
        boolean shouldHandleBrazeNotification = AppboyFirebaseMessagingService.handleBrazeRemoteMessage(
                this, remoteMessage);
        // Braze shows its own pushes; a notification is built here only for other messages that
        // carry a notification payload. Data-only messages post nothing here.
        if(!shouldHandleBrazeNotification) {
            if(remoteMessage != null && remoteMessage.getNotification() != null) {
                // A null body falls back to the app name, so the notification text is never empty.
                sendNotification(remoteMessage.getNotification().getBody() == null ? getString(R.string.app_name) : remoteMessage.getNotification().getBody());

            }
        }
    }

    //This method is only generating push notification
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used for only one
        // launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "com.evrerio.wishboneapp")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("com.evrerio.wishboneapp", "Wishbone", NotificationManager.IMPORTANCE_LOW));
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
