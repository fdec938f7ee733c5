package app.arrivals;

import static org.junit.Assert.*;

import android.content.Context;

import app.login.LoginToken;

import com.melrovia.apps.QMoves.config.ConfigManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServerRule;

/** A stop's arrivals from the server stand-in, with the token the login gives and without one. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsTaskTest {
    @Rule public final StubServerRule server = new StubServerRule();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[2];

    @SuppressWarnings("unchecked")
    private List<Arrival> fetch(String stopId) throws Exception {
        new ArrivalsTask((arrivals, res, stop) -> { result[1] = arrivals; result[0] = res; }, ctx).fetchArrivals(stopId);
        StubServerRule.waitFor(() -> result[0] != null);
        return (List<Arrival>) result[1];
    }

    @Test
    public void arrivalsWithTheLoginToken() throws Exception {
        assertEquals(LoginToken.LoginStatus.OK, server.login(ctx).status);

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
