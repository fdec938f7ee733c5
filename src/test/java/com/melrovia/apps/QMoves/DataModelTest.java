/*
 * Exercises the transport data model against the bundled network data. The tests cover nearby stop
 * search, a line's stops and timetables, minutes to the next departure, and shared graphics
 * between stops and lines. They also cover route search when no stop is near, RoutePlanner's
 * pairing of start and end stops, and migration of favourites stored in the old text format. Each
 * test builds the model objects as the app's screens do, with the Robolectric application as
 * context.
 */
package com.melrovia.apps.QMoves;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.MultiTransportRouteCalculator.RouteCombination;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportLineFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.QMoves.datamodel.TransportStopFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.map.RoutePlanner;

/** The bus network of res/xml through the model as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Both boolean flags are passed as true for every route call in this class.
     */
    private ArrayList<RouteCombination> routes(double lat1, double lng1, double lat2, double lng2) {
        return new MultiTransportRouteCalculator(new WeakReference<>(ctx))
                .calculateRoutes(new LatLng(lat1, lng1), new LatLng(lat2, lng2), true, true);
    }

    @Test
    public void nearbyStopsNearestFirst() {
        // Searches within 300 m of the point; results come nearest first.
        ArrayList<StopSelection> found = MultiTransportRouteCalculator.findNearbyStops(ctx, new LatLng(40.4200, -3.6968), 300);
        assertEquals(2, found.size());
        assertEquals("104", found.get(0).stop.getCode());
        assertEquals("105", found.get(1).stop.getCode());
        // Checks the ordering and that the farther stop is still inside the radius.
        assertTrue(found.get(0).distance < found.get(1).distance && found.get(1).distance <= 300);
    }

    /** The schedule TimeCalculator picks today. */
    private static String today(IStop s, int day) {
        // Any weekday other than Friday, Saturday and Sunday, that is Monday to Thursday, falls to
        // the default.
        switch (day) {
            case Calendar.FRIDAY: return s.getTimeTableFridays();
            case Calendar.SATURDAY: return s.getTimeTableSaturday();
            case Calendar.SUNDAY: return s.getTimeTableSunday();
            default: return s.getTimeTableMondayToThursday();
        }
    }

    @Test
    public void lineStopsTimetablesAndMinutesToNext() {
        ITransportMng mng = TransportMngFactory.createTransportMng(TransportType.BUS, ctx);
        ILine line = mng.findLine(1, true, true, true, true);
        List<IStop> stops = line.getStops();
        StringBuilder codes = new StringBuilder();
        for (IStop s : stops) codes.append(s.getCode()).append(' ');
        assertEquals("101 102 103 104 105 106 ", codes.toString());
        assertFalse(line.getPath().isEmpty());
        // Index 3 is stop 104, the fourth code in the list above.
        IStop central = stops.get(3);
        assertEquals("Central Square", central.getName());
        assertTrue(central.getTimeTableWorkingDay().startsWith("6:06,6:36,7:06"));  // working days
        assertTrue(central.getTimeTableMondayToThursday().startsWith("6:06,6:36"));        // Monday to Thursday
        assertTrue(central.getTimeTableFridays().endsWith("23:36,24:06,24:36"));  // Friday
        assertTrue(central.getTimeTableSaturday().startsWith("7:06,7:36"));   // Saturday
        assertTrue(central.getTimeTableSunday().startsWith("8:06,8:36"));    // Sunday

        Calendar before, after;
        int minutes, expected;
        // Retries until the model call and the expected value were both computed within one clock
        // minute; otherwise a minute boundary between them could shift the answer by one.
        do {
            before = Calendar.getInstance();
            // a departure in the current minute gives -1 (or 0): use 103 (:04, :34) then
            int idx = before.get(Calendar.MINUTE) % 30 == 6 ? 2 : 3;
            // as FavoritesManager.calculateLiveMinutes
            minutes = mng.getMinutesToArrival(ctx, TransportType.BUS, 1, stops.get(idx).getCode(), true);
            after = Calendar.getInstance();
            // Minutes since midnight: 5:50 gives 350.
            int now = before.get(Calendar.HOUR_OF_DAY) * 60 + before.get(Calendar.MINUTE);
            expected = -1;
            // The expected value is the gap to the first later departure today. At 5:50 on a
            // Monday, the first entry 6:06 (366) gives 16. With no later departure it stays -1.
            for (String t : today(stops.get(idx), before.get(Calendar.DAY_OF_WEEK)).split(",")) {
                // Entries are H:MM with hours that can pass 23, so 24:06 becomes 1446 minutes,
                // later than any time of day.
                int at = Integer.parseInt(t.split(":")[0]) * 60 + Integer.parseInt(t.split(":")[1]);
                if (at > now) { expected = at - now; break; }
            }
        } while (before.get(Calendar.MINUTE) != after.get(Calendar.MINUTE));
        assertEquals(expected, minutes);
    }

    /** A stop and a line of one transport show the same icon and colours. */
    @Test
    public void stopsAndLinesOfATransportShareIconAndColours() {
        // Only train and tram are compared, each with line argument "1".
        for (TransportType type : new TransportType[]{TransportType.TRAIN, TransportType.TRAM}) {
            IStop stop = TransportStopFactory.createStop(type);
            ILine line = TransportLineFactory.createLine(type);
            // The message names the type and resource, so a failure shows which pair differed.
            for (String res : new String[]{"TRANSPORT_ICON", "TRANSPORT_COLOR", "TRANSPORT_COLOR_DARK",
                    "TRANSPORT_COLOR_OVERLAY", "TRANSPORT_COLOR_DARK_OVERLAY",
                    "TRANSPORT_NIGHT_COLOR_OVERLAY", "TRANSPORT_NIGHT_COLOR_DARK_OVERLAY"})
                assertEquals(type + " " + res, ctx.getResources().getResourceEntryName(
                        stop.getResourceId(IStop.StopGraphicalResType.valueOf(res), "1")),
                        ctx.getResources().getResourceEntryName(
                        line.getGraphicalResId(ILine.LineGraphicalResType.valueOf(res), "1")));
        }
    }

    /**
     * The one-minute timeout fails the test instead of letting a long stop search hang it.
     */
    @Test(timeout = 60000)
    public void noStopsWithinTenWideningsGivesNoRoute() {
        assertNull(routes(40.0, -3.0, 40.4200, -3.6935));  // start ~60 km away: no stop within 300 + 9 * 200 m
        // With a reachable start, a distant destination also yields null.
        assertNull(routes(40.4200, -3.7195, 40.0, -3.0));  // destination far away
    }

    @Test
    public void plannerPairsStopsNearBothEndsAndSkipsLinesNotGiven() {
        ArrayList<ILine> lines = new ArrayList<>();
        lines.add(TransportMngFactory.createTransportMng(TransportType.BUS, ctx).findLine(1, true, true, true, true));
        RoutePlanner planner = new RoutePlanner(new WeakReference<>(ctx));
        planner.setStartPoint(new LatLng(40.4200, -3.7195));  // West Gate
        planner.setEndPoint(new LatLng(40.4200, -3.6935));    // Market Hall
        IStop start = planner.loadStartStops(lines).get(0), end = planner.loadDestStops(lines).get(0);
        // line codes as GenericTransportMng.getStops reads them from a stop's line attribute
        start.setLineNumbers(new ArrayList<>(Arrays.asList("02I", "01I")));
        end.setLineNumbers(new ArrayList<>(Arrays.asList("02I", "01I")));
        // Both stops list 02I before 01I, and the first common line returned is 02I.
        assertEquals("02I", planner.findCommonLines().get(0).name);
        RoutePlanner.Transfer transfer = planner.planRoute(lines, lines);  // 02I, 02V and 01V are not in the list
        assertSame(lines.get(0), transfer.secondLine);
        assertSame(end, transfer.endStop);
    }

    @Test
    public void oldFormatFavouritesAreMigrated() {
        // Old format: comma-separated line:stop pairs, with no direction or transport type.
        ctx.getSharedPreferences(FavoritesManager.PREFS_NAME, 0).edit()
                .putString(FavoritesManager.PREFS_KEY, "1:104,3:305").commit();
        FavoritesManager fm = new FavoritesManager(ctx);
        fm.load(false);
        assertEquals(2, fm.getFavorites().size());
        // Migration fills in direction true and type BUS.
        assertEquals("1:104:true:BUS", fm.getFavorites().get(0).favoriteCode);
        // The name comes from the model data for stop 305.
        assertEquals("Harbour Road", fm.getFavorites().get(1).stopName);
        // After loading, the preference is rewritten in the new format, which starts with a brace.
        assertTrue(ctx.getSharedPreferences(FavoritesManager.PREFS_NAME, 0)
                .getString(FavoritesManager.PREFS_KEY, "").startsWith("{"));
    }
}
