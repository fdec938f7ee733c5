package com.melrovia.apps.QMoves;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrovia.apps.QMoves.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The start screen's login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityLoginTest {
    private final StubServer server = startServer();

    private static StubServer startServer() {
        try {
            StubServer s = StubServer.start(0);
            System.setProperty("qmoves.server", s.getBaseUrl());
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("qmoves.server");
    }

    @Test
    public void loginTokenIsStored() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ConfigManager config = new ConfigManager(activity.getApplicationContext());
        for (int i = 0; i < 250 && config.getString("login_token", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(config.getString("login_token", "").isEmpty());
        assertTrue(Long.parseLong(config.getString("login_token_exp", "0")) > System.currentTimeMillis());
    }
}
