package com.melrovia.apps.QMoves;

import static org.junit.Assert.*;

import com.melrovia.apps.QMoves.config.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServerRule;

/** The start screen's login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityLoginTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void loginTokenIsStored() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ConfigManager config = new ConfigManager(activity.getApplicationContext());
        StubServerRule.waitFor(() -> !config.getString("login_token", "").isEmpty());
        assertFalse(config.getString("login_token", "").isEmpty());
        assertTrue(Long.parseLong(config.getString("login_token_exp", "0")) > System.currentTimeMillis());
    }
}
