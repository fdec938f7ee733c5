/*
 * Robolectric tests that drive the line list, stop list and stop detail screens, with every test
 * wrapped by StubServerRule. Each check reads rows back by building them through the list's own
 * adapter. Favourites are reloaded from storage for every check, so what a screen wrote is what
 * gets asserted. The detail tests either log in first or plant a token, then poll until the
 * progress view is gone, because arrivals come in off the main thread.
 */
package com.melrovia.apps.QMoves;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.dialog.DialogFragmentActivity;
import com.melrovia.apps.dialog.ProgressDialogHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class LinesAndStopsTest {
    /**
     * JUnit applies this rule around every test method, so the screens that fetch arrivals or log
     * in have a server to reach.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * Idles the main looper first so queued work, such as menu inflation, has run before the menu
     * is read. The toolbar is found under the appcompat action_bar id and its live menu is
     * returned.
     */
    static Menu menu(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Calls getView with no convert view for every adapter position, so rows that are off screen
     * are built too. For each row it takes the ids in the order given, which makes the result
     * row-major. For example, rows [A|B] and [C|hidden] with ids {left, right} give [A, B, C].
     */
    static List<String> texts(ListView lv, int... ids) {
        List<String> out = new ArrayList<>();
        for (int r = 0; r < lv.getAdapter().getCount(); r++) {
            View row = lv.getAdapter().getView(r, null, lv);
            for (int id : ids) {
                View v = row.findViewById(id);
                // Cells that are invisible or gone are skipped, so a half-filled last row adds one
                // string, not two. A cell that is not a TextView is read through its
                // line_item_title child.
                if (v.getVisibility() == View.VISIBLE)
                    out.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.line_item_title))).getText().toString());
            }
        }
        return out;
    }

    /**
     * Builds and loads a new manager on each call, so every assertion sees the favourites as
     * stored at that moment rather than an earlier in-memory copy.
     */
    static FavoritesManager favourites(Activity a) {
        FavoritesManager f = new FavoritesManager(a);
        f.load(false);
        return f;
    }

    @Test
    public void lineListShowsDayLinesFiltersAndOpensStopList() {
        // setup() runs the activity through create, start and resume, so its list and tabs exist
        // when it returns.
        LineListActivity a = Robolectric.buildActivity(LineListActivity.class, new Intent()
                .putExtra(LineListActivity.EXTRA_TRANSPORT_TYPE, "BUS")).setup().get();
        MenuItem search = menu(a).findItem(R.id.searchItem);
        assertEquals(2, a.getSupportActionBar().getTabCount());
        assertEquals("NIGHT", a.getSupportActionBar().getTabAt(1).getText());
        ListView lv = a.findViewById(R.id.line_list_view);
        int[] cells = {R.id.line_item_left, R.id.line_item_right};
        // The three day lines are read from the left and right cells of each row, in adapter
        // order.
        assertEquals(Arrays.asList("West Gate-East Park", "South Station-North Hills", "Riverside-East Park"), texts(lv, cells));

        // The view is expanded first so the action view exists as a SearchView. Passing false to
        // setQuery filters without submitting. "EAST" keeps both East Park lines, so matching
        // ignores case. "2" keeps South Station-North Hills, whose name has no 2, so the line
        // number is matched too.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("EAST", false);
        assertEquals(Arrays.asList("West Gate-East Park", "Riverside-East Park"), texts(lv, cells));
        ((SearchView) search.getActionView()).setQuery("2", false);
        assertEquals(Arrays.asList("South Station-North Hills"), texts(lv, cells));

        // The click on the only remaining cell sends the int 2 under the linename key and the
        // route text under the linenumber key. These are the keys the stop list test below puts
        // into its own intent.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.line_item_left).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StopListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("com.melrovia.apps.QMoves.StopListActivity.linename", 0));
        assertEquals("South Station-North Hills", i.getStringExtra("com.melrovia.apps.QMoves.StopListActivity.linenumber"));
        assertEquals("BUS", i.getStringExtra("com.melrovia.apps.QMoves.StopListActivity.transporttype"));

        // Collapsing the search view clears the query, so all three lines come back.
        search.collapseActionView();
        assertEquals(3, texts(lv, cells).size());
        // a stop with no lines gets an arrivals list with no rows
        assertEquals(0, new LineListAdapter(a, R.layout.line_list_item, new ArrayList<>(), new ArrayList<>(), true, true, false).getCount());
        // swiping back to the day page selects the day tab again
        a.getSupportActionBar().getTabAt(1).select();
        // The night tab is selected first so that a pager change to page 0 is what moves the tab
        // selection back to 0.
        a.viewPager.setCurrentItem(0);
        assertEquals(0, a.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void stopListShowsStopsInOrderTogglesFavouriteAndOpensDetail() {
        StopListActivity s = Robolectric.buildActivity(StopListActivity.class, new Intent()
                .putExtra("com.melrovia.apps.QMoves.StopListActivity.linename", 1)
                .putExtra("com.melrovia.apps.QMoves.StopListActivity.towards", true)
                .putExtra("com.melrovia.apps.QMoves.StopListActivity.linenumber", "West Gate-East Park")
                .putExtra("com.melrovia.apps.QMoves.StopListActivity.transporttype", "BUS")).setup().get();
        ListView sl = s.findViewById(R.id.stop_list);
        // Stops come back in route order, from one terminus to the other.
        assertEquals(Arrays.asList("West Gate", "Mill Street", "Library", "Central Square", "Market Hall", "East Park"),
                texts(sl, R.id.stopName));

        // Row 3 is Central Square, whose code is 104. The first click makes it a favourite and the
        // second removes it, and each state is checked against storage.
        View star = sl.getAdapter().getView(3, null, sl).findViewById(R.id.favouriteButton);
        star.performClick();
        assertTrue(favourites(s).isFavorite("1", "104", true, TransportType.BUS));
        star.performClick();
        assertFalse(favourites(s).isFavorite("1", "104", true, TransportType.BUS));

        sl.performItemClick(null, 3, 3);
        Intent d = shadowOf(s).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), d.getComponent().getClassName());
        assertEquals("104", d.getStringExtra("com.melrovia.apps.QMoves.StopNumber"));
        assertEquals(1, d.getIntExtra("com.melrovia.apps.QMoves.linenumber", 0));
        assertTrue(d.getBooleanExtra("com.melrovia.apps.QMoves.towards", false));
        assertEquals("BUS", d.getStringExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype"));
    }

    @Test
    public void progressDialogWithoutContextHidesWithoutShowing() {
        // A WeakReference to null gives the helper no context. The test passes if show and hide
        // both return without throwing.
        ProgressDialogHelper progress = new ProgressDialogHelper(new WeakReference<>(null), "Loading");
        progress.show();
        progress.hide();
    }

    static Intent detailIntent() {
        return new Intent().putExtra("com.melrovia.apps.QMoves.StopNumber", "104")
                .putExtra("com.melrovia.apps.QMoves.linenumber", 1)
                .putExtra("com.melrovia.apps.QMoves.towards", true)
                .putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", "BUS");
    }

    @Test
    public void stopDetailShowsArrivalsTimetableAndStoresFavouriteAndAlias() throws Exception {
        // Logging in first means the arrivals request has a valid token. The last test plants a
        // stale one instead.
        server.login(org.robolectric.RuntimeEnvironment.getApplication());

        StopDetailActivity sd = Robolectric.buildActivity(StopDetailActivity.class, detailIntent()).setup().get();
        View progress = sd.findViewById(R.id.stopDetailProgress);
        StubServerRule.waitFor(() -> progress.getVisibility() == View.GONE);
        ListView arrivals = sd.findViewById(R.id.line_list);
        assertEquals(Arrays.asList("West Gate-East Park", "South Station-North Hills"), texts(arrivals, R.id.lineName));
        // Every arrival must be a bare whole number of minutes and lower than 12.
        for (String minutes : texts(arrivals, R.id.nextBusTime))
            assertTrue(minutes, minutes.matches("\\d+") && Integer.parseInt(minutes) < 12);
        // The timetable text shows the working-days label, then a newline, then the departures
        // joined by " - ".
        assertTrue(((TextView) sd.findViewById(R.id.stop_detail_text)).getText().toString()
                .contains(sd.getString(R.string.working_days_label) + "\n6:06 - 6:36 - 7:06 - "));

        // Menu items are picked by position: item 0 marks the stop as a favourite and item 1 opens
        // the rename dialog.
        shadowOf(sd).clickMenuItem(menu(sd).getItem(0).getItemId());
        assertTrue(favourites(sd).isFavorite("1", "104", true, TransportType.BUS));

        shadowOf(sd).clickMenuItem(menu(sd).getItem(1).getItemId());
        ShadowActivity.IntentForResult rename = shadowOf(sd).getNextStartedActivityForResult();
        // The dialog activity is built from the very intent the detail screen sent. Entering text
        // and pressing OK must finish it with RESULT_OK.
        DialogFragmentActivity dialog = Robolectric.buildActivity(DialogFragmentActivity.class, rename.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("My corner");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The result sent back carries an empty intent, so the alias has to reach storage without
        // travelling in it. find takes the line as an int while isFavorite takes a string.
        shadowOf(sd).receiveResult(rename.intent, Activity.RESULT_OK, new Intent());
        assertEquals("My corner", favourites(sd).find(1, "104", true, TransportType.BUS).alias);
    }

    @Test
    public void arrivalsWithoutValidTokenEndProgressWithNoTimes() throws Exception {
        // The stale token is written before the activity starts, so its request uses it. Progress
        // must still end, and every line reads "-".
        new ConfigManager(org.robolectric.RuntimeEnvironment.getApplication()).setString("login_token", "stale");
        StopDetailActivity sd = Robolectric.buildActivity(StopDetailActivity.class, detailIntent()).setup().get();
        View progress = sd.findViewById(R.id.stopDetailProgress);
        StubServerRule.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(Arrays.asList("-", "-"), texts((ListView) sd.findViewById(R.id.line_list), R.id.nextBusTime));
    }
}
