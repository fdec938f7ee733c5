/*
 * Tests StartActivity's login. On success it stores a token and an expiry in epoch milliseconds,
 * later than now. When the server cannot be reached, a token stored earlier is left as it was.
 * Login runs off the main thread, so both tests poll.
 */
package com.melrovia.apps.QMoves;

import static org.junit.Assert.*;

import android.view.View;

import com.melrovia.apps.QMoves.config.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServerRule;

/** The start screen's login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityLoginTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void loginTokenIsStored() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ConfigManager config = new ConfigManager(activity.getApplicationContext());
        // Polls until a non-empty token is stored. The expiry is stored as a string and parsed
        // with "0" as the default.
        StubServerRule.waitFor(() -> !config.getString("login_token", "").isEmpty());
        assertFalse(config.getString("login_token", "").isEmpty());
        assertTrue(Long.parseLong(config.getString("login_token_exp", "0")) > System.currentTimeMillis());
    }

    @Test
    public void failedLoginKeepsTheStoredToken() throws Exception {
        ConfigManager config = new ConfigManager(RuntimeEnvironment.getApplication());
        config.setString("login_token", "kept");
        System.setProperty("qmoves.server", "http://127.0.0.1:1");  // nothing listens there: the login fails
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The progress bar turning INVISIBLE is taken as the sign that the login attempt has
        // ended.
        StartActivityTest.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertEquals("kept", config.getString("login_token", ""));
    }
}
