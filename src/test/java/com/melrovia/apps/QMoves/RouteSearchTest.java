/*
 * Tests for choosing a start and destination and for showing routes, covering saved home and work
 * addresses, map taps limited to a region, and the route result screen with its steps, map legs
 * and share text. Geocoder is replaced through @Config by NameGeocoder, and found() sets the
 * single address it answers with. Each test sets that address before the step that geocodes. The
 * helpers run the main looper for set spans of clock, which lets debounced and delayed work finish
 * before assertions read panels, lists or map shapes.
 */
package com.melrovia.apps.QMoves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.dialog.DialogFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.map.SavedPlace;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteSearchTest.NameGeocoder.class)
public class RouteSearchTest {
    /** Robolectric 4.18.1's ShadowGeocoder has no by-name lookup for the blocking call the app makes, so this answers both directions from one address: by name always, by position only at its own point; with none (null) both answer null, as a geocoder without a backend does. */
    @Implements(Geocoder.class)
    public static class NameGeocoder {
        /**
         * The only address the shadow answers with; null makes both lookups return null.
         */
        static List<Address> found;
        /**
         * Reports a geocoder as present, so the app goes on to call the lookups.
         */
        @Implementation protected static boolean isPresent() { return true; }
        @Implementation protected List<Address> getFromLocation(double lat, double lng, int max) {
            // A reverse lookup returns the list only when the queried point equals the address's
            // coordinates exactly, compared as doubles; otherwise it returns an empty list. For
            // example, with found at (40.4200, -3.6935), a query at (40.4700, -3.7000) gives an
            // empty list.
            return found == null || found.get(0).getLatitude() == lat && found.get(0).getLongitude() == lng ? found : Collections.emptyList();
        }
        /**
         * The name lookup ignores both the query text and the maximum count.
         */
        @Implementation protected List<Address> getFromLocationName(String name, int max) { return found; }
    }

    /**
     * Granted only in the tests that need a device fix; the work search starts without it.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private static void found(double lat, double lng, String line) {
        Address a = new Address(Locale.US);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, line);
        NameGeocoder.found = Arrays.asList(a);
    }

    /** The fragment's map, once the stand-in has handed it over on the main looper. */
    static GoogleMap map(SupportMapFragment fragment) {
        // A one-slot array lets the lambda write a result that a plain local could not hold.
        // idle(0) runs the callback if it is already due, and the method returns null if the
        // callback has not run.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        idle(0);
        return map[0];
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds, running every task that falls
        // due. With 0 it runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String panelText(Activity a, int panel) {
        // Each panel holds its own address_panel_text, so the lookup goes through the panel view
        // first.
        return ((TextView) a.findViewById(panel).findViewById(R.id.address_panel_text)).getText().toString();
    }

    private static SearchMapActivity startSearch(int type) {
        // The tests use type 1 for the home search and type 2 for the work search. Idling 2
        // seconds lets the screen's start-up work and any dialog it starts go through.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchMapActivity.class).putExtra(SearchMapActivity.scTypeOfDestination, type);
        SearchMapActivity a = Robolectric.buildActivity(SearchMapActivity.class, i).setup().get();
        idle(2);
        return a;
    }

    /** Runs the address dialog the caller opened: types a query, waits out the debounce, picks the first suggestion. */
    private static void pickAddress(Activity caller, Intent dialog) {
        // The dialog is built as its own activity from the intent the caller started.
        DialogFragmentActivity d = Robolectric.buildActivity(DialogFragmentActivity.class, dialog).setup().get();
        ((EditText) d.findViewById(R.id.dialog_edit_text)).setText("Market");
        // One second of clock waits out the debounce on typing before the suggestions are read.
        idle(1);
        ListView list = d.findViewById(R.id.suggestion_list);
        // populateItems lays out the list's rows, so that position 0 can be clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // The result is handed back to the caller by hand, with an empty intent. Two more seconds
        // let the caller act on it.
        shadowOf(caller).receiveResult(dialog, Activity.RESULT_OK, new Intent());
        idle(2);
    }

    private static SavedPlace extra(Intent i, String key) {
        // Decodes a SavedPlace from the string extra that the search screen serialized.
        return SavedPlace.fromSerialized(i.getStringExtra(key));
    }

    @Test
    public void homeSavedInSettingsIsUsedByHomeSearch() {
        // Settings row 0 opens the address dialog. After the pick the row shows the address with a
        // trailing newline, while getAddress on the result extras ends with a space; both forms
        // are pinned here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        found(40.4200, -3.6935, "Market Hall Street 5");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.settingsList);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        pickAddress(settings, shadowOf(settings).getNextStartedActivity());
        shadowOf(rows).populateItems();
        assertEquals("Market Hall Street 5\n", ((TextView) rows.getChildAt(0).findViewById(R.id.settingDetail)).getText().toString());

        // The fix is placed exactly on the geocoder's address, so the reverse lookup fills From
        // with West Gate Road 1.
        StartActivityTest.locate(40.4200, -3.7195);
        found(40.4200, -3.7195, "West Gate Road 1");
        SearchMapActivity search = startSearch(1);
        // The home search fills To from the saved home address without asking.
        assertEquals("Market Hall Street 5\n", panelText(search, R.id.to_address_panel));
        search.findViewById(R.id.search_button).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("West Gate Road 1 ", extra(results, SearchResultActivity.EXTRA_START_ADDRESS).getAddress());
        assertEquals("Market Hall Street 5 ", extra(results, SearchResultActivity.EXTRA_DESTINATION_ADDRESS).getAddress());
        assertEquals(1, results.getIntExtra(SearchMapActivity.scTypeOfDestination, 0));
    }

    @Test
    public void workSearchAsksForWorkAddressAndTakesATappedStartInsideTheRegion() {
        found(40.4200, -3.6935, "Market Hall Street 5");
        SearchMapActivity search = startSearch(2);
        // With no saved work address, the work search opens the work-address dialog as soon as it
        // starts.
        Intent dialog = shadowOf(search).getNextStartedActivity();
        assertEquals(DialogFragmentActivity.SELECT_WORK_ADDRESS_DIALOG, dialog.getStringExtra(DialogFragmentActivity.DIALOG_TYPE_EXTRA));
        pickAddress(search, dialog);
        // The picked address is stored under DESTINATION_WORK and also shown in To.
        assertEquals("Market Hall Street 5 ", SettingsActivity.loadWellKnownAddress(search, SettingsActivity.DESTINATION_WORK).getAddress());
        assertEquals("Market Hall Street 5\n", panelText(search, R.id.to_address_panel));

        // the overlapping second location prompt does not end the screen; the real answer fills From
        assertNull(search.getSupportFragmentManager().findFragmentByTag("dialog"));
        // No permission has been granted yet, so From stays empty until the permission result
        // below.
        assertEquals("", panelText(search, R.id.from_address_panel));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        StartActivityTest.locate(40.4200, -3.7195);
        found(40.4200, -3.7195, "West Gate Road 1");
        // The permission result is delivered by hand, with the request code the activity recorded,
        // once the fix and its address are in place.
        search.onRequestPermissionsResult(shadowOf(search).getLastRequestedPermission().requestCode, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("West Gate Road 1\n", panelText(search, R.id.from_address_panel));

        // This button arms the map so that the next tap sets From.
        search.findViewById(R.id.from_address_panel).findViewById(R.id.point_on_map_button).performClick();
        GoogleMap map = map((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.map));
        // The toast record is cleared so that the latest toast belongs to the tap that follows.
        ShadowToast.reset();
        found(40.4700, -3.7000, "Far Road 9");
        // A tap at 40.4700, -3.7000 is rejected with address_out_of_region and leaves From
        // unchanged. A tap at 40.4200, -3.7130 is accepted.
        map.getOnMapClickListener().onMapClick(new LatLng(40.4700, -3.7000));
        assertEquals(search.getString(R.string.address_out_of_region), ShadowToast.getTextOfLatestToast());
        assertEquals("West Gate Road 1\n", panelText(search, R.id.from_address_panel));
        found(40.4200, -3.7130, "Mill Street 2");
        map.getOnMapClickListener().onMapClick(new LatLng(40.4200, -3.7130));
        search.findViewById(R.id.search_button).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("Mill Street 2 ", extra(results, SearchResultActivity.EXTRA_START_ADDRESS).getAddress());
        // A start taken from a tap inside the region is flagged urban.
        assertTrue(extra(results, SearchResultActivity.EXTRA_START_ADDRESS).isUrban());

        // The menu id is passed exactly as the screen defines it, and choosing it opens
        // SettingsActivity.
        shadowOf(search).clickMenuItem(94800001);
        assertEquals(SettingsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void geocoderWithoutBackendGivesNoSuggestionsButTakesATappedPoint() {
        found(40.4200, -3.6935, "Market Hall Street 5");
        SearchMapActivity search = startSearch(2);
        // found is cleared only after the screen has started its work dialog, so the typed query
        // gets null back and the list has no rows.
        NameGeocoder.found = null;
        DialogFragmentActivity d = Robolectric.buildActivity(DialogFragmentActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ((EditText) d.findViewById(R.id.dialog_edit_text)).setText("Market");
        idle(1);
        assertEquals(0, ((ListView) d.findViewById(R.id.suggestion_list)).getCount());

        search.findViewById(R.id.from_address_panel).findViewById(R.id.point_on_map_button).performClick();
        GoogleMap map = map((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.map));
        // Even with no address for the point, the tapped position becomes the newest marker.
        map.getOnMapClickListener().onMapClick(new LatLng(40.4200, -3.7130));
        LatLng marked = map.getMarkers().get(map.getMarkers().size() - 1).getPosition();
        assertEquals(-3.7130, marked.longitude, 1e-9);
    }

    private static SearchResultActivity searchResults(double fromLat, double fromLng, String from, double toLat, double toLng, String to) throws Exception {
        // Both places are flagged urban and serialized under the extras the search screen uses.
        SavedPlace start = new SavedPlace(fromLat, fromLng, from), destination = new SavedPlace(toLat, toLng, to);
        start.setUrban(true);
        destination.setUrban(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra(SearchResultActivity.EXTRA_START_ADDRESS, start.serialize())
                .putExtra(SearchResultActivity.EXTRA_DESTINATION_ADDRESS, destination.serialize());
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
        String none = a.getString(R.string.noRoutesFound);
        View progress = a.findViewById(R.id.progressLayout);
        // The poll stops when progress is no longer visible (routes found) or when the status
        // reads noRoutesFound, since with no routes the progress layout stays visible and carries
        // that message. The extra 3 seconds let the pages and the map settle.
        StubServerRule.waitFor(() -> progress.getVisibility() != View.VISIBLE || none.contentEquals(((TextView) a.findViewById(R.id.statusText)).getText()));
        idle(3);
        return a;
    }

    @Test
    public void directRouteShowsStepsDrawsLegsAndSharesThem() throws Exception {
        SearchResultActivity a = searchResults(40.4200, -3.7195, "West Gate Road 1", 40.4200, -3.6935, "Market Hall Street 5");
        assertEquals(View.GONE, a.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(2, a.getSupportActionBar().getTabCount());

        ListView steps = a.findViewById(R.id.stepList);
        // populateItems lays out the step rows, so getChildCount and getChildAt count and return
        // real children.
        shadowOf(steps).populateItems();

        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        // Page 1 is the map page, and its child map must have at least one polyline.
        assertFalse(map((SupportMapFragment) pages.get(1).getChildFragmentManager().findFragmentById(R.id.mapFragment)).getPolylines().isEmpty());

        // The share item's id is passed exactly as the screen defines it. The text it sends must
        // name both addresses.
        shadowOf(a).clickMenuItem(48000001);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("West Gate Road 1") && text.contains("Market Hall Street 5"));
        assertEquals(5, steps.getChildCount());
        for (int n = 0; n < steps.getChildCount(); n++) {
            String step = ((TextView) steps.getChildAt(n).findViewById(R.id.step_text)).getText().toString();
            // Each step must appear in the share text as "n. step", numbered from 0.
            assertTrue(step, text.contains(n + ". " + step));
        }
        // the ride's row reads in km; recycled for the walk to the first stop it reads in metres again
        View ride = steps.getChildAt(2);
        assertEquals(a.getString(R.string.distance_unit_km), ((TextView) ride.findViewById(R.id.distance_unit)).getText().toString());
        // Row 2 is passed back as the convert view for position 1, so the unit view must be set on
        // every bind and not kept from the ride's row.
        steps.getAdapter().getView(1, ride, steps);
        assertEquals(a.getString(R.string.distance_unit_m), ((TextView) ride.findViewById(R.id.distance_unit)).getText().toString());
    }

    @Test
    public void transparentMapAddedWithoutAContainerMakesItsView() {
        // AboutActivity only serves as a host; no container id is given for the fragment.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TransparentMapFragment fragment = new TransparentMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "map").commitNow();
        assertNotNull(fragment.getView());
    }

    @Test
    public void legEndingAtTheLastStopOfItsLineReachesItOnTheRouteMap() throws Exception {
        SearchResultActivity a = searchResults(40.4203, -3.7190, "Baker Lane 14", 40.4348, -3.7003, "North Hills Road 2");
        GoogleMap map = map((SupportMapFragment) a.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().findFragmentById(R.id.mapFragment));
        // The first leg rides bus 1 and the second rides bus 2, so there are two polylines.
        assertEquals(2, map.getPolylines().size());  // bus 1 to Central Square, then bus 2
        List<LatLng> bus2 = map.getPolylines().get(1).getOptions().getPoints();
        // The second leg must end at 40.4350, -3.7000, the last stop of its line, and not at the
        // stop before it.
        assertEquals(40.4350, bus2.get(bus2.size() - 1).latitude, 1e-5);
        assertEquals(-3.7000, bus2.get(bus2.size() - 1).longitude, 1e-5);
    }

    @Test
    public void startFarFromEveryStopShowsNoRoutes() throws Exception {
        // A start far from every stop leaves the status at noRoutesFound. The progress layout
        // stays visible to carry that message, and the results pager stays hidden.
        SearchResultActivity a = searchResults(40.3850, -3.7450, "Outer Lane 3", 40.4200, -3.6935, "Market Hall Street 5");
        assertEquals(a.getString(R.string.noRoutesFound), ((TextView) a.findViewById(R.id.statusText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.resultsPager).getVisibility());
    }
}
