/*
 * Tests the start screen. It covers the nearby-stops list with its live or timetable minutes and
 * favourites listed first, the map of nearby stops with markers and info windows, first-start
 * consent, and what a granted or denied location prompt leads to, plus PermissionHelper's
 * rationale dialog. locate places the network provider's last fix, and start builds the activity
 * and polls with loaded until every row has its arrivals. standInMinutes recomputes the expected
 * minutes from the clock, and times taken before and after the load allow for a minute passing
 * during it.
 */
package com.melrovia.apps.QMoves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.preferences.PreferencesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

import app.map.PermissionHelper;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Wraps every test, so the arrivals and logins the screen starts have a server to reach.
     */
    @Rule public final StubServerRule server = new StubServerRule();
    /**
     * The application context, used for permissions, config and favourites.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the device at this point: the network provider's last fix, which LocationTracker reads. */
    static void locate(double lat, double lng) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Runs the main looper, 100 ms of clock a step, until done; fails after about 20 s of clock. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Idling moves the looper clock forward, and the short real sleep gives background
            // threads wall time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The final check fails the test when the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the activity and waits until the splash is over and every nearby row has its arrivals. */
    private StartActivity start() throws InterruptedException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> loaded(activity));
        return activity;
    }

    private static boolean loaded(StartActivity activity) {
        // The fragment in the container may be missing or may not have a view yet, and either case
        // counts as not loaded.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ListView list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.nearby_stop_list);
        // getCount includes the header rows, so a count of HEADER_COUNT or less means no stop rows
        // yet.
        if (list == null || list.getCount() <= StopsAdapter.HEADER_COUNT) return false;
        for (int i = StopsAdapter.HEADER_COUNT; i < list.getCount(); i++) {
            // Every position from HEADER_COUNT to the end is read as item i - HEADER_COUNT, and
            // each one must be loaded.
            if (!((StopLineEntry) list.getItemAtPosition(i - StopsAdapter.HEADER_COUNT)).loaded) return false;
        }
        return true;
    }

    private static ListView list(StartActivity activity) {
        return activity.findViewById(R.id.nearby_stop_list);
    }

    /** The stand-in's next bus at the stop (lines with their headways in minutes), in whole minutes. */
    private static int standInMinutes(LocalTime now, int... lineAndHeadway) {
        int wait = Integer.MAX_VALUE;
        for (int i = 0; i < lineAndHeadway.length; i += 2) {
            int period = lineAndHeadway[i + 1] * 60;
            // floorMod keeps the result in [0, period) even when the phase is earlier than now.
            wait = Math.min(wait, Math.floorMod(lineAndHeadway[i] * 180 % period - now.toSecondOfDay(), period));
        }
        // Integer division rounds down, so 179 s gives 2 minutes.
        return wait / 60;
    }

    private static String rowText(ListView list, int position, int id) {
        // getChildAt counts laid-out children, header rows included.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearbyStopsWithArrivalsFavouritesFirstAndRefreshes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is near Central Square and Market Hall, and fine location is granted, so both
        // stops are listed.
        locate(40.4200, -3.6968);
        LocalTime before = LocalTime.now();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        waitFor(() -> loaded(activity));
        LocalTime after = LocalTime.now();

        assertEquals("Nearby stops", activity.getSupportActionBar().getTitle());
        ListView list = list(activity);
        assertEquals("Central Square", rowText(list, 3, R.id.stop_name));
        assertEquals("Market Hall", rowText(list, 4, R.id.stop_name));
        String minutes104 = rowText(list, 3, R.id.arrival_minutes);
        assertTrue(minutes104, minutes104.equals("" + standInMinutes(before, 1, 10, 2, 12))
                || minutes104.equals("" + standInMinutes(after, 1, 10, 2, 12)));
        String minutes105 = rowText(list, 4, R.id.arrival_minutes);
        assertTrue(minutes105, minutes105.equals("" + standInMinutes(before, 1, 10))
                || minutes105.equals("" + standInMinutes(after, 1, 10)));

        // 104's live row, reused for 105 once its minutes are no longer live, shows the timetable icon
        ((StopLineEntry) list.getItemAtPosition(1)).realTimeAvailable = false;
        // A fresh row for position 3 is passed as the convert view for position 4, so the icon has
        // to be reset when the row is rebound.
        View reused = list.getAdapter().getView(4, list.getAdapter().getView(3, null, list), list);
        assertEquals(R.drawable.ic_timetable,
                shadowOf(((ImageView) reused.findViewById(R.id.real_time_icon)).getDrawable()).getCreatedFromResId());

        // a tap on a stop row opens its detail
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("com.melrovia.apps.QMoves.StopNumber"));
        assertEquals(1, detail.getIntExtra("com.melrovia.apps.QMoves.linenumber", 0));
        assertTrue(detail.getBooleanExtra("com.melrovia.apps.QMoves.towards", false));
        assertEquals("BUS", detail.getStringExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype"));

        // the menu: refresh, e-mail, about, share, preferences
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Items are taken by position: 3 is share and 4 is preferences.
        assertEquals(5, menu.size());
        activity.onOptionsItemSelected(menu.getItem(3));
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onOptionsItemSelected(menu.getItem(4));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 105 made a favourite elsewhere; back on this screen a refresh puts it first
        new FavoritesManager(app).add(1, "105", true, TransportMngFactory.TransportType.BUS);
        // Goes back through stop, restart and resume, the way returning to the screen would,
        // before reading the menu again.
        controller.pause().stop().restart().start().resume();
        menu = shadowOf(activity).getOptionsMenu();
        // Refresh is handled, and the wait lasts until the reloaded list puts favourite 105 first.
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        waitFor(() -> loaded(activity) && list(activity).getItemAtPosition(0) != null
                && "105".equals(((StopLineEntry) list(activity).getItemAtPosition(0)).stop.getCode()));
        assertEquals("Refresh", menu.getItem(0).getTitle());
        assertEquals("104", ((StopLineEntry) list(activity).getItemAtPosition(1)).stop.getCode());
    }

    @Test
    public void mapShowsOneMarkerPerStopWithStreetViewAndOpensStopDetail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(40.4200, -3.6968);
        StartActivity activity = start();
        // Row 2's banner button swaps the container to NearbyStopsMapFragment. Its title and
        // single circle both give a radius of 300.
        list(activity).getChildAt(2).findViewById(R.id.banner_button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof NearbyStopsMapFragment);
        assertEquals("Map (300m)", activity.getSupportActionBar().getTitle());
        Fragment mapFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        GoogleMap map = RouteSearchTest.map((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map_container));

        assertEquals(2, map.getMarkers().size());
        // Marker titles follow STOPINFO:code:name:type:line:direction, one per stop, in list
        // order.
        assertEquals("STOPINFO:104:Central Square:BUS:1:true", map.getMarkers().get(0).getTitle());
        assertEquals("STOPINFO:105:Market Hall:BUS:1:true", map.getMarkers().get(1).getTitle());
        assertEquals(1, map.getCircles().size());
        assertEquals(300, map.getCircles().get(0).getOptions().getRadius(), 0);

        Marker marker = map.getMarkers().get(1);
        marker.showInfoWindow();
        // The info window image arrives asynchronously, so this polls until the drawable has the
        // asserted width.
        waitFor(() -> ((ImageView) marker.getInfoWindowView().findViewById(R.id.markerImage)).getDrawable().getIntrinsicWidth() == 196);
        assertEquals("105: Market Hall", ((TextView) marker.getInfoWindowView().findViewById(R.id.markerTitle)).getText().toString());
        assertTrue(((ImageView) marker.getInfoWindowView().findViewById(R.id.markerImage)).getDrawable() instanceof BitmapDrawable);

        // Clicking the info window opens the detail screen for that marker's stop.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("105", detail.getStringExtra("com.melrovia.apps.QMoves.StopNumber"));
    }

    @Test
    public void consentOnFirstStartOnlyAndPromptAnswersReachTheCallbacks() throws Exception {
        locate(40.4200, -3.6968);
        StartActivity first = start();   // no permission: the city centre's stop
        // Without the permission, only one stop row appears.
        assertEquals(1, list(first).getCount() - StopsAdapter.HEADER_COUNT);
        // The consent alert appears on the first start, and its positive button stores
        // prefs_admob_active as true.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new ConfigManager(app).getBoolean("prefs_admob_active", false));

        // granted at the prompt: the tracker starts, so a refresh finds the stops at the fix
        String[] fine = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, fine[0]);
        shadowOf(app).grantPermissions(fine);
        // The permission is granted in the package manager and the result delivered with request
        // code 1. A refresh then has to list two stops.
        first.onRequestPermissionsResult(1, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        first.onOptionsItemSelected(shadowOf(first).getOptionsMenu().getItem(0));
        waitFor(() -> loaded(first) && list(first).getCount() == StopsAdapter.HEADER_COUNT + 2);

        // second start: no consent dialog; denied at the prompt: FinishDialog, which closes the screen
        ShadowAlertDialog.reset();
        shadowOf(app).denyPermissions(fine);
        StartActivity second = start();
        // The reset was done before this start, so a null here means the second start showed no
        // alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        second.onRequestPermissionsResult(1, fine, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The denial shows a FinishDialog under the tag "dialog", and dismissing it finishes the
        // activity.
        PermissionHelper.FinishDialog dialog = (PermissionHelper.FinishDialog) second.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void rationaleOkAsksForThePermissionGiven() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With the rationale flag set for CAMERA, requestPermission shows the rationale alert
        // first, and only its OK button sends the request for exactly that permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionHelper.requestPermission(activity, 7, Manifest.permission.CAMERA, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
