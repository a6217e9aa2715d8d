package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;

import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.WishboneConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

public class CreateCardJobsTest extends AppTest {

    private static int users;

    /** Signs a new user up on the backend, stores the login, and opens Home until the session is read. */
    private static HomeActivity homeOfNewUser() throws Exception {
        String name = "maker" + System.nanoTime() % 1000000 + (++users);
        HttpURLConnection c = (HttpURLConnection) new URL(WishboneConstants.NetworkURLs.BASE_URL_IO + "/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (name + "@mail.example:secret1").getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", name).toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject user = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        storeLogin(user.getString("id"), user.getString("token"));
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        waitFor("the session", () -> PreferencesManager.getBooleanValueForKey(home, "real_user"));
        return home;
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static OverlayOptionActivity chooser() throws Exception {
        HomeActivity home = homeOfNewUser();
        home.findViewById(R.id.tab_create).performClick();
        return open(OverlayOptionActivity.class, waitForStarted(home));
    }

    @Test
    public void createButtonOffersClassicAndOpinionCards() throws Exception {
        OverlayOptionActivity chooser = chooser();
        chooser.findViewById(R.id.overlay_opinion).performClick();
        open(CreateOpinionCardActivity.class, waitForStarted(chooser));
        OverlayOptionActivity again = chooser();
        again.findViewById(R.id.overlay_classic).performClick();
        open(CreateOwnCardActivity.class, waitForStarted(again));
    }
}
