/*
 * Drives FavoritesActivity and NewsActivity under Robolectric, with StubServerRule answering
 * network calls. The favourites tests check the arrival minutes per row, opening the stop detail,
 * and a removal that persists to storage. They also check the behaviour with a stale login token
 * and the empty layout with its ad request. The news test checks the feed list, opening an article
 * and reloading. Asynchronous work is awaited through waitFor, and the main looper is idled where
 * posted UI work must run before the assertions.
 */
package com.melrovia.apps.QMoves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesNewsTest {
    @Rule public final StubServerRule server = new StubServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Asserts the condition again after waiting, so a wait that ends without the condition fails
     * the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        StubServerRule.waitFor(done);
        assertTrue(done.call());
    }

    /** The stand-in's minutes to the next bus of line n (offset 3n min) with the given headway. */
    private static String serverMinutes(int line, int headwaySec) {
        return String.valueOf(Math.floorMod(line * 180 - LocalTime.now().toSecondOfDay(), headwaySec) / 60);
    }

    private static void assertMinutes(ListView list, int line, int headwaySec, String before) {
        String shown = ((TextView) row(list, 0).findViewById(R.id.nextTime)).getText().toString();
        // The minute can tick between computing before and the server answering, so either value
        // is accepted.
        assertTrue(shown, shown.equals(before) || shown.equals(serverMinutes(line, headwaySec)));
    }

    private static View row(ListView list, int position) {
        // Builds the row through the adapter without a recycled view, so it shows the adapter's
        // current data whether or not the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void favoritesShowServerMinutesOpenDetailAndRemovalPersists() throws Exception {
        server.login(app);
        FavoritesManager manager = new FavoritesManager(app);
        manager.add(1, "104", true, TransportType.BUS);
        manager.add(2, "201", true, TransportType.BUS);

        // Computed before the activity starts, so assertMinutes can accept the minute in force
        // when the request went out.
        String before = serverMinutes(1, 600);
        final FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // Waits until the activity tracks no stop codes, taken here as all arrival requests
        // answered.
        await(() -> activity.trackedStopCodes.isEmpty());
        ListView list = activity.findViewById(R.id.favoritesList);
        assertMinutes(list, 1, 600, before);

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", detail.getStringExtra(StopDetailActivity.EXTRA_STOP_NUMBER));
        assertEquals(2, detail.getIntExtra(StopDetailActivity.EXTRA_LINE_NUMBER, 0));

        row(list, 0).findViewById(R.id.removeIcon).performClick();
        // Confirms the removal dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the list and storage reflect the removal.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("201", ((FavoriteStop) list.getAdapter().getItem(0)).stopCode);
        // Reloads from storage to prove the removal was written, not only shown.
        manager.load(false);
        assertEquals(1, manager.getFavorites().size());
        assertEquals("201", manager.getFavorites().get(0).stopCode);

        before = serverMinutes(2, 720);
        shadowOf(activity).clickMenuItem(9900001);
        await(() -> activity.trackedStopCodes.isEmpty());
        assertMinutes(list, 2, 720, before);
    }

    @Test
    public void failedArrivalsShowNoTimeForEveryFavoriteOfTheStop() throws Exception {
        // A stale token makes the arrivals request fail.
        new ConfigManager(app).setString("login_token", "stale");
        FavoritesManager manager = new FavoritesManager(app);
        manager.add(1, "104", true, TransportType.BUS);
        manager.add(2, "104", true, TransportType.BUS);
        final FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        await(() -> activity.trackedStopCodes.isEmpty());
        ListView list = activity.findViewById(R.id.favoritesList);
        // Both favourites share stop 104, and each row shows "-".
        for (int i = 0; i < 2; i++)
            assertEquals("-", ((TextView) row(list, i).findViewById(R.id.nextTime)).getText().toString());

        // a list of another size handed to the adapter gives the row count too
        FavoritesAdapter adapter = (FavoritesAdapter) list.getAdapter();
        adapter.setFavorites(new ArrayList<>(Collections.singletonList((FavoriteStop) adapter.getItem(1))));
        assertEquals(1, adapter.getCount());
        assertEquals(2, ((FavoriteStop) adapter.getItem(0)).lineNumber);
    }

    @Test
    public void noFavoritesShowsEmptyLayoutAndNonPersonalisedAd() {
        // With this preference false, the ad request is expected to carry npa set to "1".
        new ConfigManager(app).setBoolean("prefs_admob_active", false);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoritesLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favoritesLayout).getVisibility());
        AdView ad = activity.findViewById(R.id.adBanner);
        assertEquals("1", ad.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void newsPageListsFeedAndOpensArticle() throws Exception {
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.pager);
        // The page title ends with the item count once the feed is loaded.
        await(() -> String.valueOf(pager.getAdapter().getPageTitle(0)).endsWith("(3)"));
        // Lets the pager create its page fragments before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = pager.findViewById(R.id.news_list);
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("LINE 2 DIVERTED AT OLD BRIDGE", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
        assertEquals("Thu, 2 May 2024 09:00:00 GMT", ((TextView) first.findViewById(R.id.news_date)).getText().toString());

        // Position 1 opens the second article's link with ACTION_VIEW.
        list.performItemClick(first, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/news/2", open.getDataString());

        // Keeps the current adapter so the wait can detect its replacement after the menu click.
        Object shown = pager.getAdapter();
        shadowOf(activity).clickMenuItem(6900001);
        await(() -> pager.getAdapter() != shown);
        // The new adapter's first title names the bus page with three items.
        assertEquals("Bus (3)", pager.getAdapter().getPageTitle(0).toString());
    }
}
