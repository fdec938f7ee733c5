/*
 * Shows collected news in a swipeable pager with a refresh action in the action bar. onCreate
 * marks the screen as loading, asks NewsCollector to fetch all news with this activity as the
 * listener, and builds the pager at once. Each onNewsCollected callback stores its batch and
 * counts down pendingRequests. When the count reaches zero, the pager is rebuilt and loading ends.
 * The loading flag drives both the progress spinner and whether the menu offers refresh, so no
 * refresh can start while a load is running.
 */
package com.melrovia.apps.QMoves;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melrovia.apps.QMoves.config.AppConfigReader;

import app.ads.AdBannerLoader;
import app.common.FileLogger;
import app.common.FontUtils;
import app.news.NewsCollector;
import app.news.NewsItem;
import app.news.NewsListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewsActivity extends AppCompatActivity implements View.OnClickListener, NewsListener {
    private static final String TAG = "DashboardActivity";
    /**
     * Menu item id of the refresh action, matched in onOptionsItemSelected.
     */
    private final int REFRESH_MENU_ID = 6900001;

    /**
     * Starts true so the refresh item stays hidden until the first load finishes; it is changed
     * only through setLoading.
     */
    private boolean loading = true;
    private ViewPager viewPager = null;
    private TransportPagerAdapter pagerAdapter = null;
    /**
     * Set to the expected callback count by each request and decremented once per callback; the
     * pager is rebuilt when it reaches zero or below.
     */
    private int pendingRequests = 0; //number of news requests still pending

    private void finishActivity(){
       finish();
    }

    private void requestNews() {
        NewsCollector nw = NewsCollector.getInstance();
        if (nw != null) {
            nw.fetchAll(getApplicationContext(), this);
            // The expected callback count comes from the numberOfTransports config value, and
            // parseInt throws NumberFormatException if that value is not an integer. When
            // getInstance returns null nothing is fetched and the count keeps its old value.
            pendingRequests = Integer.parseInt(AppConfigReader.getConfigValue(this, AppConfigReader.numberOfTransports));
        }
    }

    private void refreshNews() {
        // Ignored while a load is running, so repeated taps never start overlapping fetches or
        // reset the countdown partway through.
        if (!loading) {
            setLoading(true);
            NewsCollector nw = NewsCollector.getInstance();
            if (nw != null) {
                nw.fetchAll(getApplicationContext(), this);
                pendingRequests = Integer.parseInt(AppConfigReader.getConfigValue(this, AppConfigReader.numberOfTransports));
            }
        }
    }

    private void selectPage(int _pageIndex){
        // Looks the pager up lazily so this works even before setupPager has stored it.
        if(viewPager == null) viewPager = findViewById(R.id.pager);
        viewPager.setCurrentItem(_pageIndex);
    }

    private void setupActionBar(){
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.home_indicator);
        }
    }

    private void initPager(){
        setupPager();
    }

    private void setupPager(){
        viewPager = findViewById(R.id.pager);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // A new adapter is created on each call, which replaces the previous pages, and the view
        // then returns to the first page.
        pagerAdapter = new TransportPagerAdapter(fragmentManager, new WeakReference<>(getApplicationContext()));
        viewPager.setAdapter(pagerAdapter);
        selectPage(0);
    }

    private void applyFonts(){
        FontUtils.applyFonts(this, (ViewGroup) getWindow().getDecorView());
    }

    private void setLoading(boolean _visible){
        loading = _visible;
        setSupportProgressBarIndeterminateVisibility(_visible);
        // Invalidating the menu makes onCreateOptionsMenu run again, adding or dropping the
        // refresh item to match the new flag.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onNewsCollected(List<NewsItem> _news){
        // Locks on the activity so that the countdown and the store run one callback at a time.
        // For example, with a config value of 3 the three callbacks leave 2, then 1, then 0, and
        // only the third rebuilds the pager.
        synchronized (this) {
            try {
                pendingRequests--;

                if (_news != null && !_news.isEmpty()) {
                    FileLogger.debug(TAG, "News reloaded!!");
                    int type = _news.get(0).type;
                    // Each batch is stored under the type of its first item. A null or empty batch
                    // still counts down but stores nothing.
                    NewsCollector.getInstance().storeNews(_news, type);
                }

                if (pendingRequests <= 0) {
                    initPager();
                    setLoading(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.error(TAG, "onNewsListReceived: Exception probably due to that the activity has been disposed");
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.app_theme);

        // Android requires window features to be requested before setContentView adds content, and
        // it throws otherwise.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_news);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));

        // Loading is set before the fetch so the refresh item stays hidden until all callbacks
        // have arrived.
        setLoading(true);
        requestNews();
        initPager();
        setupActionBar();
        applyFonts();

        AdBannerLoader adBannerLoader = new AdBannerLoader(this);
        adBannerLoader.loadBanner(R.id.ad_banner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!loading)
            menu.add(Menu.NONE, REFRESH_MENU_ID, Menu.NONE, "Refresh data")
                    .setIcon(R.drawable.ic_refresh)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finishActivity();
            return true;
        } else if (item.getItemId() == REFRESH_MENU_ID) {
            refreshNews();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
