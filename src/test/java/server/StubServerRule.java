// Starts the server stand-in for each test and points the app at it (-Dqmoves.server).
package server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.login.LoginTask;
import app.login.LoginToken;

import com.melrovia.apps.QMoves.config.ConfigManager;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule that starts a StubServer for each test and sets qmoves.server to its base URL. After
 * the test it stops the server and clears the property, so a later test does not point at a
 * stopped server.
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty("qmoves.server", server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("qmoves.server");
    }

    /** Logs in through LoginTask, stores the token under "login_token" and returns it. */
    public LoginToken login(Context ctx) throws Exception {
        // A one-element array lets the lambda set the token. The callback may only fire after
        // looper work, which is why waitFor follows.
        LoginToken[] token = new LoginToken[1];
        new LoginTask().login(t -> token[0] = t);
        waitFor(() -> token[0] != null);
        // If waitFor gave up, token[0] is still null and this line throws NullPointerException.
        new ConfigManager(ctx).setString("login_token", token[0].accessToken);
        return token[0];
    }

    /** Runs the main looper until done or about 5 s have passed; callers assert what they need. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
