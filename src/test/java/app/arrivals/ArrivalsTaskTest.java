package app.arrivals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.login.LoginTask;
import app.login.LoginToken;

import com.melrovia.apps.QMoves.config.ConfigManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A stop's arrivals from the server stand-in, with the token the login gives and without one. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsTaskTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final StubServer server = startServer();
    private final Object[] result = new Object[2];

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

    private void await(Object[] slot) throws InterruptedException {
        for (int i = 0; i < 250 && slot[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Arrival> fetch(String stopId) throws InterruptedException {
        new ArrivalsTask((arrivals, res, stop) -> { result[1] = arrivals; result[0] = res; }, ctx).fetchArrivals(stopId);
        await(result);
        return (List<Arrival>) result[1];
    }

    @Test
    public void arrivalsWithTheLoginToken() throws Exception {
        Object[] login = new Object[1];
        new LoginTask().login(t -> login[0] = t);
        await(login);
        LoginToken token = (LoginToken) login[0];
        assertEquals(LoginToken.LoginStatus.OK, token.status);
        new ConfigManager(ctx).setString("login_token", token.accessToken);

        List<Arrival> arrivals = fetch("104");  // lines 1 (every 10 min) and 2 (every 12 min)
        assertEquals(ArrivalsListener.ArrivalsResult.OK, result[0]);
        assertEquals(4, arrivals.size());
        int[] first = {-1, -1, -1};
        for (Arrival a : arrivals) {
            assertEquals("104", a.getStopCode());
            assertEquals(a.getArrivalSeconds() / 60, (int) a.getArrivalMinutes());
            int line = Integer.parseInt(a.getLineCode()), headway = line == 1 ? 600 : 720;
            if (first[line] < 0) {
                assertTrue(a.getArrivalSeconds() < headway);
                first[line] = a.getArrivalSeconds();
            } else {
                assertEquals(first[line] + headway, (int) a.getArrivalSeconds());
            }
        }
    }

    @Test
    public void arrivalsWithoutValidTokenAreGenericError() throws Exception {
        assertNull(fetch("104"));  // no token stored
        assertEquals(ArrivalsListener.ArrivalsResult.GENERIC_ERROR, result[0]);
        new ConfigManager(ctx).setString("login_token", "not-issued");
        result[0] = null;
        assertNull(fetch("104"));
        assertEquals(ArrivalsListener.ArrivalsResult.GENERIC_ERROR, result[0]);
    }
}
