/*
 * Checks that, after a successful login against StubServerRule, ArrivalsTask fetches stop 104's
 * arrivals and hands them to its listener with an OK result, each arrival tagged with that stop.
 */
package app.arrivals;

import static org.junit.Assert.*;

import android.content.Context;

import app.login.LoginToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServerRule;

/** A stop's arrivals from the server stand-in, with the token the login gives. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsTaskTest {
    @Rule public final StubServerRule server = new StubServerRule();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void arrivalsWithTheLoginToken() throws Exception {
        assertEquals(LoginToken.LoginStatus.OK, server.login(ctx).status);

        Object[] result = new Object[2];
        // The listener stores the list before the result, so once waitFor sees result[0] set,
        // result[1] already holds the arrivals.
        new ArrivalsTask((arrivals, res, stop) -> { result[1] = arrivals; result[0] = res; }, ctx).fetchArrivals("104");
        StubServerRule.waitFor(() -> result[0] != null);
        assertEquals(ArrivalsListener.ArrivalsResult.OK, result[0]);
        Set<String> lines = new HashSet<>();
        for (Arrival a : (List<Arrival>) result[1]) {
            assertEquals("104", a.getStopCode());
            // Minutes are the seconds divided by 60 and truncated: 119 seconds gives 1.
            assertEquals(a.getArrivalSeconds() / 60, (int) a.getArrivalMinutes());
            lines.add(a.getLineCode());
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), lines);  // the lines that serve 104
    }
}
