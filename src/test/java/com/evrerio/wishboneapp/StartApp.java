/*
 * Follows the app from the launcher through up to five activity starts. It then prints the class
 * and visible texts of the screen it ends on and renders that window to a PNG. Each screen gets a
 * bounded number of polling turns to start the next one. A screen that starts nothing within them
 * counts as the final screen.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the app from its launcher with the backend stand-in,
 * follows it to the screen it reaches, prints that screen's class and texts, saves a screenshot.
 * Not part of the test run: its name does not match the test pattern.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // ACTION_MAIN is the action a launcher sends.
        Activity screen = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // Five hops bound a redirect loop. After the fifth, any further start is ignored and the
        // fifth screen is the one reported.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // Each turn advances the looper 50 ms of virtual time and sleeps 20 ms of real time so
            // background threads can post back. At 100 turns that is at most 5 s of looper time
            // and about 2 s of wall time.
            for (int turn = 0; turn < 100 && next == null; turn++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                next = Shadows.shadowOf(screen).getNextStartedActivity();
            }
            if (next == null)
                break;
            // The next activity's class comes from the started intent, and the intent itself is
            // passed on so its extras arrive. setup takes it through create, start and resume.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Gives delayed work on the final screen two seconds of looper time before the screen is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen reached: " + screen.getClass().getName());
        printTexts(root);
        // A fixed 1080×1920 exact measure and layout give every view a size to draw into, matching
        // the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Fresco fades a new picture in from its first draw: draw, let the fade run out, draw again.
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        // The screenshot system property overrides the output path; the default is relative to the
        // working directory.
        File file = new File(System.getProperty("screenshot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks depth-first and stops at any view that is not shown, so hidden subtrees and empty
     * texts print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
