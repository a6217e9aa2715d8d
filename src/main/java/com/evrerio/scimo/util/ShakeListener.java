/*
 * Holds one process-wide shake detector that opens EnvironmentChooserActivity. SessionTracker
 * resumes it when an activity resumes and stops it when the app goes to the background, in
 * debuggable builds only.
 */
package com.evrerio.scimo.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Handler;

import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.activities.EnvironmentChooserActivity;
import com.squareup.seismic.ShakeDetector;

public class ShakeListener {

    private static ShakeDetector sd;
    private static boolean shaken = false;
    private static final long SHAKE_DELAY = 5000;

    public static void resumeShakeListener() {
        // The null check lets repeated resumes reuse one detector. stopShakeListener resets the
        // field, so the next resume builds a fresh one.
        if (sd == null) {
            SensorManager sensorManager = (SensorManager) Scimo.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            sd = new ShakeDetector(() -> {
                // Don't let multiple shakes slide through
                if (!shaken) {
                    // The flag suppresses further dialogs until the 5-second reset runs.
                    shaken = true;
                    showEnvironmentDialog();
                    new Handler().postDelayed(() -> shaken = false, SHAKE_DELAY);
                }
            });

            sd.start(sensorManager);
        }
    }

    public static void stopShakeListener() {
        if (sd != null) {
            sd.stop();
            sd = null;
        }
    }

    private static void showEnvironmentDialog() {
        Intent dialogIntent = new Intent(Scimo.getApplicationContext(), EnvironmentChooserActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Scimo.getApplicationContext().startActivity(dialogIntent);
    }

}
