/*
 * Turns an alarm broadcast into one status-bar reminder. onReceive reads the "msg" extra and hands
 * it to shownotification, which builds a notification that opens SplashActivity when tapped. Every
 * post uses NOTIFICATION_ID, so a later alarm replaces the earlier reminder instead of adding a
 * second one.
 */
package com.evrerio.wishboneapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class NotificationAlarmReciever extends WakefulBroadcastReceiver {
	  /**
	   * Fixed id passed to notify; reusing it keeps at most one reminder from this receiver on
	   * screen.
	   */
	  public static final int NOTIFICATION_ID = 1;
	  private static final String CHANNEL_ID = "daily_reminder";

	  @Override public void onReceive(Context context, Intent intent) {
		  String msg = intent.getStringExtra("msg");
	    shownotification(context,msg );
	  }

	  private void shownotification(Context context, String msg) {
	    NotificationManager notificationManager =
	        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Intent intent = new Intent(context, SplashActivity.class);	    
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // Only a missing or empty message tags the launch with a source extra; a custom message
	    // opens SplashActivity without it.
	    if((msg==null) || (msg.isEmpty())){
	      intent.putExtra("source","Local Notification"); 
	    }
	    // Every alarm uses request code 0; FLAG_CANCEL_CURRENT drops the earlier one and its extras.
	    PendingIntent pIntent = PendingIntent.getActivity(context,0 , intent, PendingIntent.FLAG_CANCEL_CURRENT
	        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
	    // Default notification sound, set on the builder below; on Android O and later the
	    // channel's own sound settings apply.
	    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    // building notification
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	      // Channels are required from Android O on; creating one again with the same id on each
	      // alarm does not add a second channel.
	      notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
	    }
	    NotificationCompat.Builder builder =new NotificationCompat.Builder(context, CHANNEL_ID)
	    .setSmallIcon(R.drawable.icon_glyp)
	    .setContentTitle(context.getString(R.string.app_name))
	    .setContentText(((msg==null)||(msg.isEmpty())) ? "Your daily dozen is ready" : msg)
	    .setSound(sound)
	    .setStyle(new NotificationCompat.BigTextStyle().bigText(((msg== null)||(msg.isEmpty())) ? "Your daily dozen is ready" : msg));
	    
	    builder.setContentIntent(pIntent);
	    Notification notification = builder.build();
	    // hide the notification after its selected
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;

	    notificationManager.notify(NOTIFICATION_ID, notification);
	  }
	}
