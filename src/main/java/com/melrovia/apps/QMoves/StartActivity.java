/*
 * Runs the app's start screen: it plays a splash title animation, requests a login token and
 * starts location tracking, then finds transit stops within 300 m of the user and shows them as a
 * list or a map fragment. The title-out animation and the login callback both call
 * showContentIfReady, which continues only once both have finished. It then calls loadData, which
 * starts a first synchronous stop search and a background search. The background thread writes the
 * shared stops and currentLocation fields and posts a result code to messageHandler, which shows
 * the chosen fragment on the main thread.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.appcompat.widget.ShareActionProvider;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.preferences.PreferencesActivity;

import app.ads.ConsentManager;
import app.map.MapHelper;
import app.map.MapRegionConfig;
import app.map.PermissionHelper;
import app.location.LocationPermissionManager;
import app.location.LocationTracker;
import app.login.LoginListener;
import app.login.LoginTask;
import app.login.LoginToken;
import app.common.AppUtils;
import app.common.FileLogger;
import app.common.FontUtils;
import app.common.IntentFactory;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity implements BoolCallback, LocationPermissionManager.PermissionCallback, LocationTracker.LocationCallback {
    /**
     * Simple class name, used as the tag for every FileLogger call here.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Search radius passed to findNearbyStops and to the map fragment; it also appears in the map
     * title, e.g. "(300m)".
     */
    public static final int SEARCH_RADIUS_METERS = 300;
    /**
     * Item ids for the options menu; onCreateOptionsMenu adds items under these ids and
     * onOptionsItemSelected matches on them.
     */
    private final int MENU_REFRESH = 99900030;
    private final int MENU_EMAIL = 99900031;
    private final int MENU_ABOUT = 99900032;
    private final int MENU_SHARE = 99900033;
    private final int MENU_PREFERENCES = 99900034;
    /**
     * Values for currentFragmentId, which showFragment uses to choose which fragment to build.
     */
    public static final int FRAGMENT_LIST = 0;
    public static final int FRAGMENT_MAP = 1;
    private Context appContext;
    private ShareActionProvider shareActionProvider;

    /**
     * Fragment that showFragmentAfterLoad shows after each background load; showFragment and
     * handleBack change it.
     */
    private int currentFragmentId = FRAGMENT_LIST;

    /**
     * Stays null until a location is found; loadNearbyStops keeps the existing value unless it is
     * null or a refresh is forced.
     */
    private LatLng currentLocation = null;

    /**
     * Null means no load has started yet, and loadData uses that to choose a full load over a
     * refresh; an empty list means a search ran and found nothing. The background thread in
     * loadNearbyStops replaces it.
     */
    private ArrayList<StopLineEntry> stops = null;
    /**
     * Null until createFavorites runs; while null, buildStopList adds stops in input order without
     * favorite flags.
     */
    private FavoritesManager favorites = null;
    /**
     * Mirrors the progress indicator; onCreateOptionsMenu leaves out the refresh item while it is
     * true.
     */
    private boolean loading = false;
    // splash screen stuff
    private View titleView = null;
    private View fragmentContainer = null;
    private View subtitleView = null;
    private ImageView logoImage = null;
    private ImageView logoImageFaded = null;
    /**
     * Set by the splash animations: titleInDone enables the full menu and lets a load clear the
     * progress state, and titleOutDone is one of the two gates in showContentIfReady.
     */
    private boolean titleInDone = false;
    private boolean titleOutDone = false;
    private ProgressBar progressBar;

    private NearbyStopsListFragment listFragment = null;
    private NearbyStopsMapFragment mapFragment = null;

    /**
     * When true, the options menu falls back to the default one and a back press resets the UI
     * instead of navigating.
     */
    private boolean skipCustomMenu = false;

    private LocationTracker locationHelper;
    private LocationPermissionManager permissionManager;
    /**
     * Makes the synchronous loadInitialStops run only on the first loadFragments call after
     * onCreate.
     */
    private boolean initialLoadPending = true;
    /**
     * True until the first fragment is shown after a background load, so that first fragment
     * appears without the list animation.
     */
    private boolean firstFragmentPending = true;
    /**
     * Set by the login callback; the other gate in showContentIfReady.
     */
    private boolean loggedIn = false;

    private ConsentManager consentManager;
	
	/**
	 * Result codes posted from the loadNearbyStops worker thread to messageHandler.
	 */
	private static final int MSG_LOADING_STARTED = 0xC0000001;
	private static final int MSG_STOPS_LOADED = 0xC0000002;
	private static final int MSG_LOAD_FAILED = 0xC0000003;
    private static final int MSG_NO_STOPS = 0xC0000004;

    /**
     * Built without an explicit Looper, so it attaches to the thread that constructs the activity.
     * That lets the worker thread hand its results to the UI thread. Failure and empty results
     * show a toast first, and all three results end in showFragmentAfterLoad.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_FAILED) {
				AppUtils.showShortToast(getString(R.string.loadFailed), appContext);
                showFragmentAfterLoad();
            } else if (msg.what == MSG_NO_STOPS) {
				AppUtils.showShortToast(getString(R.string.noStopsFound), appContext);
                showFragmentAfterLoad();
            } else if (msg.what == MSG_STOPS_LOADED) {
                showFragmentAfterLoad();
            } else if (msg.what == MSG_LOADING_STARTED) {
                // nothing yet
            }
        }
    };

    /**
     * Wraps each search result in a StopLineEntry with its stop and distance and moves favorites
     * to the front, keeping the input order within each group. Example: A, B(fav), C, D(fav) gives
     * [A], then B inserted at 0 gives [B,A] with insertPos 1, then C is appended, then D is
     * inserted at 1, giving [B,D,A,C]. Returns null for null input.
     */
    private ArrayList<StopLineEntry> buildStopList(ArrayList<StopSelection> _distanceStopsList) {
        if (_distanceStopsList==null) return null;
        int insertPos = 0;
        ArrayList<StopLineEntry> stops = new ArrayList<StopLineEntry>();
        for (StopSelection stop : _distanceStopsList) {
            StopLineEntry entry = new StopLineEntry();
            entry.stop = stop.stop;
            entry.distance = stop.distance;
            if (favorites != null) {
                boolean favorite = favorites.containsStop(entry.stop.getCode());
                entry.stop.setFavorite(favorite);
                if (favorite) {
                    stops.add(insertPos, entry); // favorites at the top
                    insertPos ++;
                } else {
                    stops.add(entry);
                }
            } else stops.add(entry);
        }
        return stops;
    }

    /**
     * Reloads favorites from storage and updates each entry's favorite flag in place without
     * reordering. It expects createFavorites to have run, since load is called on favorites
     * directly.
     */
    private void updateFavoritesInformation(ArrayList<StopLineEntry> _stopsAroundMe) {
        if (_stopsAroundMe==null) {
            FileLogger.error(tag, "updateFavoritesInformation: no stop list");
            return;
        }
        favorites.load(false);
        for (StopLineEntry entry : _stopsAroundMe) {
            if (favorites != null) {
                boolean favorite = favorites.containsStop(entry.stop.getCode());
                entry.stop.setFavorite(favorite);
            }
        }
    }

    /**
     * Runs on a new thread. The location is chosen in this order: the current value, unless it is
     * null or forceRefresh is set; then the tracker's last fix; then the saved location. A
     * location outside the outer region is replaced by the saved one. Exactly one result message
     * is posted, except on the early return below.
     */
    private void loadNearbyStops(final boolean forceRefresh) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (locationHelper!=null) {
                        if (currentLocation==null || forceRefresh) {
                            currentLocation = locationHelper.getLastLatLng();
                        }
                        if (currentLocation==null) {
                            currentLocation = MapHelper.getSavedLocation(appContext);
                        }
                        // Returns without posting a message, so no fragment is shown and the
                        // progress indicator stays on.
                        if (currentLocation==null) return;
                        if (!MapRegionConfig.isInOuterRegion(appContext, currentLocation)) {
                            currentLocation = MapHelper.getSavedLocation(appContext);
                        }
                        // The handler does nothing with this message yet.
                        messageHandler.sendEmptyMessage(MSG_LOADING_STARTED);
                        ArrayList<StopSelection> list = MultiTransportRouteCalculator.findNearbyStops(appContext, StartActivity.this.currentLocation, SEARCH_RADIUS_METERS);
                        // stops is assigned before any message is posted, so the handler sees the
                        // new list.
                        if (list!=null && list.size()>0) {
                            stops = buildStopList(list);
                            messageHandler.sendEmptyMessage(MSG_STOPS_LOADED);
                        } else {
                            stops = new ArrayList<StopLineEntry>();
                            messageHandler.sendEmptyMessage(MSG_NO_STOPS);
                        }
                    } else {
                        stops = new ArrayList<StopLineEntry>();
                        // Without a tracker the list is emptied and the run is reported as a
                        // failure.
                        messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } catch (Exception e) {
                    // On an exception the stops list keeps whatever value it had before this run.
                    messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    // animation for the splash screen
    private void startBlinkAnimation() {
        // Fades from full to 30% opacity over 700 ms and back; 8 repeats give 9 passes, about 6.3
        // s in all. The same Animation instance drives both images, so they blink in step.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.3f);
        anim.setDuration(700);
        anim.setRepeatCount(8);
        anim.setRepeatMode(AlphaAnimation.REVERSE);
        ImageView image1 = findViewById(R.id.blinkImageFirst);
        ImageView image2 = findViewById(R.id.blinkImageSecond);
        if(image1!=null && image2!=null) {
            image1.startAnimation(anim);
            image2.startAnimation(anim);
        }
    }

    /**
     * Pops the whole back stack before committing the new transaction, so the back stack holds
     * only the latest fragment.
     */
    private void replaceFragment(Fragment _fragment, boolean _slidingMenuToggle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer, _fragment);
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Called from the login callback, from the end of the title-out animation and from
     * onResumeFragments. Once both flags are set, every resume calls loadData again, which
     * refreshes the existing list instead of searching again.
     */
    private void showContentIfReady() {
        if (loggedIn && titleOutDone) {
            progressBar.setVisibility(View.INVISIBLE);
            // The consent dialog is shown only if it has not been asked before.
            if (!consentManager.hasConsentBeenAsked()) {
                consentManager.showConsentDialog(StartActivity.this);
            }
            startBlinkAnimation();
            loadData();
        }
    }

    /**
     * Returns the screen to its splash state with loading shown. It requests a new token only if
     * not logged in and replays the title only if it has not finished.
     */
    private void resetUi() {
        skipCustomMenu = false;
        bindViews();
        applyTitle();
        setLoading(true);
        if (!loggedIn) {
            requestLoginToken();
        }
        if (!titleOutDone) {
            runTitleInAnimation();
        }
    }

    /**
     * Called from onStart; without permission, the request's result reaches onPermissionGranted or
     * onPermissionDenied.
     */
    private void connectLocation() {
        if (!permissionManager.hasPermission()) {
            permissionManager.requestPermission();
        } else {
            locationHelper.start(this);
            locationHelper.startUpdates();
        }
    }

    /**
     * Same start sequence as the granted branch of connectLocation.
     */
    @Override
    public void onPermissionGranted() {
        locationHelper.start(this);
        locationHelper.startUpdates();
    }

    @Override
    public void onPermissionDenied() {
        // With no location permission, a dialog is shown instead of stops.
        showLocationDialog();
    }

    /**
     * Ignores the boolean and resets and reloads the screen.
     */
    @Override
    public void onResult(boolean _result) {
        resetUi();
        loadData();
    }

    /**
     * Clears loggedIn until the callback runs. The callback sets loggedIn whatever the token
     * status, so the content gate opens even when saveLoginToken stores nothing.
     */
    private void requestLoginToken() {
        loggedIn = false;
        LoginTask loginHelper = new LoginTask();
        loginHelper.login(new LoginListener() {
            @Override
            public void onLoginResult(LoginToken loginToken) {
                saveLoginToken(loginToken);
                loggedIn = true;
                showContentIfReady();
            }
        });
    }

    /**
     * Must run before updateFavoritesInformation; loadData calls it before the first stop load.
     */
    private void createFavorites() {
        favorites = new FavoritesManager(appContext);
        favorites.load(false);
    }

    /**
     * The first call shows the fragment without the list animation and later calls animate it. The
     * progress state is cleared only after the title-in animation has finished. Exceptions are
     * logged rather than thrown.
     */
    private void showFragmentAfterLoad() {
        boolean listAnimationActivated;
        try {
            // no list animation for the very first fragment
            listAnimationActivated = firstFragmentPending ? false:true;
            firstFragmentPending = false;
            showFragment(currentFragmentId, listAnimationActivated);
            if (titleInDone) setLoading(false);
        } catch (Exception e) {
            FileLogger.error(tag, "Exception: user left the app");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no stops are loaded or the list is empty.
     */
    private void refreshStopList(boolean _listAnimationActivated) {
        if(stops!=null && !stops.isEmpty()) {
            updateFavoritesInformation(stops);
            showFragment(currentFragmentId, _listAnimationActivated);
        }
    }

    /**
     * After a 500 ms delay, fades the title, subtitle and faded logo from 0 to 1 over 1000 ms. On
     * end it marks titleInDone, hides the full logo, swaps its image and chains the title-out
     * animation.
     */
    private void runTitleInAnimation() {
        FileLogger.debug(tag, "animation: runAnimationTitleIn setting up animation");
        final AnimatorSet animators = new AnimatorSet();
        Animator subtitleAnimator = ObjectAnimator.ofFloat(subtitleView, "alpha", 0.0f, 1.0f);
        Animator titleViewAnimator = ObjectAnimator.ofFloat(titleView, "alpha", 0.0f, 1.0f);
        Animator logoAnimator = ObjectAnimator.ofFloat(logoImageFaded, "alpha", 0.0f, 1.0f);
        animators.playTogether(subtitleAnimator, titleViewAnimator, logoAnimator);
        animators.setDuration(1000);
        animators.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {
                // Reset at start, so menu items and setLoading(false) wait for this pass to end.
                titleInDone = false;
                FileLogger.debug(tag, "animation: runAnimationTitleIn  onAnimationStart");
                titleView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.VISIBLE);
                logoImageFaded.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                FileLogger.debug(tag, "animation: runAnimationTitleIn onAnimationEnd");
                titleInDone = true;
                logoImage.setVisibility(View.GONE);
                logoImage.setImageResource(R.drawable.logoFinal);
                runTitleOutAnimation();
            }
        });
        // animators.start() runs 500 ms after this method returns, on the thread that created this
        // Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { animators.start(); }
        }, 500);
    }

    /**
     * After a 1000 ms delay, slides the title up by twice its height over 700 ms; e.g. a height of
     * 120 px animates translationY from 0 to -240. The height is read when this method is called,
     * so a title not yet laid out (height 0) does not move. On end it hides the title and opens
     * the titleOutDone gate.
     */
    private void runTitleOutAnimation() {
        FileLogger.debug(tag, "animation: runAnimationTitleOut setting up animation");
        final AnimatorSet animators = new AnimatorSet();
        int titleHeight = titleView.getHeight();
        Animator heightAnimator = ObjectAnimator.ofFloat(titleView, "translationY", 0, -titleHeight * 2);
        animators.playTogether(heightAnimator);
        animators.setDuration(700);
        animators.setInterpolator(new AccelerateInterpolator());
        animators.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {
                FileLogger.debug(tag, "animation: runAnimationTitleOut  onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                FileLogger.debug(tag, "animation: runAnimationTitleOut onAnimationEnd");
                titleView.setVisibility(View.GONE);
                titleOutDone = true;
                showContentIfReady();
            }
        });
        // animators.start() runs 1000 ms after this method returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { animators.start(); }
        }, 1000);
    }
    
    /**
     * Shows the fragment container. If stops exist from an earlier load, it re-flags favorites and
     * re-shows the current fragment without animation; otherwise it creates favorites and starts
     * the first load.
     */
    private void loadData() {
        setContentVisible(true);
        if(stops!=null) {
            refreshStopList(false);
        } else {
            createFavorites();
            loadFragments(true);
        }
    }

    /**
     * Stores the access token and its lifetime string under two config keys, and only for a
     * non-null token with OK status.
     */
    private void saveLoginToken(LoginToken loginToken) {
        if (loginToken != null && loginToken.status == LoginToken.LoginStatus.OK) {
            ConfigManager configManager = new ConfigManager(getApplicationContext());
            configManager.setString("login_token", loginToken.accessToken);
            configManager.setString("login_token_exp", loginToken.lifetime.toString());
        }
    }

    /**
     * The fragment container and the title are always shown opposite to each other.
     */
    private void setContentVisible(boolean _visible) {
        fragmentContainer.setVisibility(_visible?View.VISIBLE:View.GONE);
        titleView.setVisibility(_visible?View.GONE:View.VISIBLE);
    }

    private void applyTitle() {
        getSupportActionBar().setIcon(R.drawable.actionBarLogo);
    }

    /**
     * Sets the splash start state: the full logo is shown, the faded logo is gone, and title and
     * subtitle are INVISIBLE, which unlike GONE keeps their layout size for the title-out height.
     */
    private void bindViews() {
        logoImage = findViewById(R.id.logoImage);
        logoImage.setVisibility(View.VISIBLE);
        logoImageFaded = findViewById(R.id.logoImageFaded);
        logoImageFaded.setVisibility(View.GONE);
        titleView = findViewById(R.id.titleView);
        titleView.setVisibility(View.INVISIBLE);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        fragmentContainer.setVisibility(View.GONE);
        subtitleView = findViewById(R.id.subtitleView);
        subtitleView.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * The first call also runs the synchronous initial search on the calling thread; every call
     * starts a background search.
     */
    private void loadFragments(boolean _forceMapRefresh) {
        if (initialLoadPending) {
            initialLoadPending = false;
            loadInitialStops();
        }
        loadNearbyStops(_forceMapRefresh);
    }
    
    /**
     * Calls findNearbyStops on the calling thread and shows the list fragment with animation
     * straight away, before the background search reports. Without a tracker or permission, the
     * list shown is empty. Exceptions are only printed.
     */
    private void loadInitialStops() {
        try {
            stops = new ArrayList<StopLineEntry>();
            if (locationHelper!=null && permissionManager.hasPermission()) {
                currentLocation = locationHelper.getLastLatLng();
                if (currentLocation==null) currentLocation = MapHelper.getSavedLocation(appContext);
                if (currentLocation==null) {
                    showFragment(FRAGMENT_LIST, true);
                    return; // no location at all, can't show nearby stops
                }
                // fall back to the saved location when outside the region
                if (!MapRegionConfig.isInOuterRegion(appContext, currentLocation)) {
                    currentLocation = MapHelper.getSavedLocation(appContext);
                }
                stops = new ArrayList<StopLineEntry>();
                final ArrayList<StopSelection> list = MultiTransportRouteCalculator.findNearbyStops(appContext, currentLocation, SEARCH_RADIUS_METERS);
                if(list!=null && list.size()>0) {
                    stops = buildStopList(list);
                }
            }
            // show either list of stops or "no stops found"
            showFragment(FRAGMENT_LIST, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the app fonts to every view under the window's decor view.
     */
    private void applyFonts() {
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        FontUtils.applyFonts(this, root);
    }

    /**
     * Keeps the progress bar, the loading flag and the window progress indicator in step. It
     * invalidates the menu so the refresh item is re-added or removed.
     */
    private void setLoading(boolean _visible) {
        progressBar.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
        loading = _visible;
        setProgressBarIndeterminateVisibility(_visible);
        supportInvalidateOptionsMenu();
    }

    /**
     * requestWindowFeature has to run before setContentView, or the platform throws. appContext
     * must be set before any load runs, since the loads pass it to the stop search.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this);
        setTheme(R.style.appTheme);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activityStart);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarDrawable));
        consentManager = new ConsentManager(getApplicationContext());
        initialLoadPending = true;
        appContext = getApplicationContext();
        loggedIn = false;
        locationHelper = new LocationTracker(this);
        permissionManager = new LocationPermissionManager(this, this);
        shareActionProvider = new ShareActionProvider(this);
        shareActionProvider.setShareIntent(IntentFactory.createShareIntent(appContext));
        applyFonts();
        bindViews();
        resetUi();
    }

    /**
     * Dialog shown when location permission is denied.
     */
    private void showLocationDialog() {
        PermissionHelper.FinishDialog
            .newInstance(true)
            .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Refresh appears only when not loading; the email, about, share and preferences items appear
     * only after the title-in animation has finished.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (skipCustomMenu) return super.onCreateOptionsMenu(menu);
        MenuItem item;
        if(!loading) {
            item = menu.add(0, MENU_REFRESH, 0, getString(R.string.menuRefresh));
            item.setIcon(R.drawable.refreshIcon);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if(titleInDone) {
            item = menu.add(0, MENU_EMAIL, 0, getString(R.string.menuEmail));
            item.setIcon(R.drawable.emailIcon);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item = menu.add(0, MENU_ABOUT, 0, getString(R.string.menuAbout));
            item.setTitleCondensed(getString(R.string.menuAbout));
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(0, MENU_SHARE, 0, getString(R.string.menuShare));
            menu.add(0, MENU_PREFERENCES, 0, getString(R.string.menuPreferences));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled; a handled back press does not reach
        // super, so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // When the default menu is active, back restores this screen instead of navigating.
            if(skipCustomMenu) {
                resetUi();
                loadData();
            } else handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From the map, returns to the list and reloads without forcing a new location fix; from the
     * list, closes the activity.
     */
    private void handleBack() {
        if (currentFragmentId == FRAGMENT_MAP) {
            // back to list view
            currentFragmentId = FRAGMENT_LIST;
            setLoading(true);
            loadFragments(false);
        } else {
            finish();
        }
    }

    /**
     * Home runs handleBack and then still falls through to super; refresh forces a new location
     * fix before searching.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        } else if (item.getItemId() == MENU_ABOUT) {
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            return true;
        } else if (item.getItemId() == MENU_REFRESH) {
            setLoading(true);
            loadFragments(true);
            return true;
        } else if (item.getItemId() == MENU_EMAIL) {
            startActivity(IntentFactory.createEmailIntent(this));
            return true;
        } else if (item.getItemId() == MENU_SHARE) {
            startActivity(IntentFactory.createShareIntent(this));
            return true;
        } else if (item.getItemId() == MENU_PREFERENCES) {
            // preferences
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards results to the permission manager, and to the map fragment only while it is
     * attached.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mapFragment != null && mapFragment.isAdded()) mapFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Retries the content gate each time fragments resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        showContentIfReady();
    }

    /**
     * Location tracking runs only between onStart and onStop; the tracker is started only if
     * permission is already held.
     */
    @Override
        public void onStart() {
            super.onStart();
            connectLocation();
        }
        @Override protected void onStop() {
            super.onStop();
            locationHelper.stop();
        }

        /**
         * Location events are ignored here; loads read the tracker's last fix on demand.
         */
        @Override public void onProviderDisabled() {}
        @Override public void onLocationChanged(Location location) {}

    public static enum LoadingStage { LOCATING_USER, LOADING_TRANSIT_DATA, LOADING_FINISHED }

    /**
     * Builds a new fragment on each call and hands it the current stops. The list gets the
     * nearby-stops title and no up arrow; the map gets the radius in its title, the up arrow and
     * the current location. If the title has faded in but not out, it also starts the title-out
     * animation.
     */
    public void showFragment(int _fragmentId, boolean _animation) {
        FileLogger.debug(tag, "Data ready. Launching fragments");
        if (titleInDone && !titleOutDone) runTitleOutAnimation();
        Fragment fragment = null;
        final ActionBar bar = getSupportActionBar();
        if (_fragmentId==FRAGMENT_LIST) {
            getSupportActionBar().setTitle(R.string.nearbyStopsTitle); // nearby stops
            listFragment = new NearbyStopsListFragment();
            listFragment.setStops(stops);
            listFragment.setListAnimation(_animation);
            fragment = listFragment;
            bar.setDisplayHomeAsUpEnabled(false);
        } else if (_fragmentId==FRAGMENT_MAP) {
            String mapTitle = getString(R.string.mapTitle) + " (" + SEARCH_RADIUS_METERS + "m)";
            getSupportActionBar().setTitle(mapTitle); // change title to map mode
            mapFragment = new NearbyStopsMapFragment();
            mapFragment.setStopsAround(stops, SEARCH_RADIUS_METERS);
            mapFragment.setCurrentLocation(currentLocation);
            fragment = mapFragment;
            bar.setDisplayHomeAsUpEnabled(true);
        }
        currentFragmentId = _fragmentId;
        replaceFragment(fragment, true);
    }
}
