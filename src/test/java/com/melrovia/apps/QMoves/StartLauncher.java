/*
 * Drives one app start-up as a JUnit test that asserts nothing. A StubServer is started and its
 * base URL is handed to the app through the qmoves.server system property. Location permission and
 * a last known network fix are set on Robolectric's shadows, and only then is StartActivity built.
 * The main looper is pumped in 100 ms steps so posted work can run. After that, the action-bar
 * title and the text of each nearby-stop row are printed, and the decor view is drawn into a PNG.
 * The recursive texts helper flattens each row's TextViews into one line.
 */
package com.melrovia.apps.QMoves;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;

/**
 * Starts the app: the server stand-in, then StartActivity under Robolectric at a point near stops
 * 104 and 105; prints the screen and saves target/start-screen.png. Run: mvn -B test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartLauncher {
    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        // Set before the activity is built, so the app's requests reach this server from its first
        // call.
        System.setProperty("qmoves.server", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Permission and the last known NETWORK_PROVIDER fix are put in place before setup(), so
        // they already hold when StartActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.4200);
        here.setLongitude(-3.6968);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 100 rounds of 100 ms give about 10 s of looper time. The 20 ms real sleep per round,
        // about 2 s in all, gives work on other threads time to post its results.
        for (int i = 0; i < 100; i++) { // splash, login and arrivals
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.nearby_stop_list);
        // If the list is missing from the layout, no rows are printed. getChildCount counts only
        // the row views that currently exist.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + texts(list.getChildAt(i)));
        }
        View root = activity.getWindow().getDecorView();
        // This needs a laid-out decor view, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth-first. A TextView gives its text plus a space, or "" when the text is
     * empty, and a ViewGroup joins its children's results. Any other view gives "". For example, a
     * row holding TextViews "A" and "B" gives "A B ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + " " : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
