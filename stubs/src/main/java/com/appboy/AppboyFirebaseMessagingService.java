// Stand-in for the Braze (Appboy) SDK AppboyFirebaseMessagingService: tells whether an FCM message
// was sent by Braze, which marks its pushes with a data key.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public final class AppboyFirebaseMessagingService {

    private static final String BRAZE_PUSH_KEY = "_ab";

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        // Tests the key only; Braze also shows it.
        return remoteMessage != null && "true".equals(remoteMessage.getData().get(BRAZE_PUSH_KEY));
    }
}
