package com.evrerio.wishboneapp;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends AppTest {

    @Test
    public void startWithoutStoredLoginOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent()).get();
        Intent next = waitForStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
