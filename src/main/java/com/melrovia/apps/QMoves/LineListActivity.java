package com.melrovia.apps.QMoves;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.ads.AdBannerLoader;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows the lines of one transport type as pager pages, with one action bar tab per page and a
 * search box that filters the current page.
 */
public class LineListActivity extends AppCompatActivity implements ActionBar.TabListener {

	public static final String EXTRA_TRANSPORT_TYPE = "com.melrovia.apps.QMoves.LineListActivity.transportType";
	private TransportMngFactory.TransportType transportType;
	private String searchQuery="";
	LineListPagerAdapter pagerAdapter;
	ViewPager viewPager;
	private boolean isCompact = false;
	
	// Finds the pager's current fragment through the tag the FragmentPagerAdapter gives it, using reflection
	public static Fragment findPagerFragment(ViewPager pager, FragmentPagerAdapter adapter){
		Fragment result = null;

		try {
			// Both lookups use the superclass, so the adapter must directly extend
			// FragmentPagerAdapter. makeFragmentName is invoked with a null receiver, so it must
			// be static.
			Method m = adapter.getClass().getSuperclass().getDeclaredMethod("makeFragmentName", int.class, long.class);
			Field fmField = adapter.getClass().getSuperclass().getDeclaredField("mFragmentManager");
			fmField.setAccessible(true);
			FragmentManager fm = (FragmentManager) fmField.get(adapter);
			m.setAccessible(true);
			String name = (String) m.invoke(null, pager.getId(), (long) pager.getCurrentItem());
			result = fm.findFragmentByTag(name);
		} catch (NoSuchMethodException e) {
			// Each caught reflection failure is printed and ends in a null result.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void filterLines(String filterText){
		// The current page's fragment must implement StringCallback, and the lookup must find it.
		StringCallback fragment = (StringCallback)findPagerFragment(viewPager,pagerAdapter);
		fragment.onResult(filterText);
	}

	private void readTransportType(){
		//Read linelist type from parameters
		String linelistType = getIntent().getStringExtra(EXTRA_TRANSPORT_TYPE);
		// A missing extra leaves transportType null. A name that is not a TransportType constant
		// makes valueOf throw IllegalArgumentException.
		if (linelistType != null){
			transportType = TransportMngFactory.TransportType.valueOf(linelistType);
		}
	}

	private void setupActionBar(){

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);

		// Set icon from resources
		ITransportMng transportMng = TransportMngFactory.createTransportMng(transportType, getApplicationContext());
		int imageId = transportMng.getResourceId(ITransportMng.TransportResourceType.LINELIST_ICON);
		getSupportActionBar().setIcon(imageId);

		//Set Label Title
		int transportNameId = transportMng.getResourceId(ITransportMng.TransportResourceType.TRANSPORT_NAME);
		String title = getResources().getString(transportNameId);
		actionBar.setTitle(getResources().getString(R.string.lineListTitle) + " " + 
				title);	
		// set navigation mode for tabs
		isCompact = transportMng.hasRealTime();
		if (isCompact){
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}else{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	private void setupViewPager(boolean isCompactLabels){

		final boolean compact = isCompactLabels;
		final ActionBar actionBar = getSupportActionBar();
		pagerAdapter = new LineListPagerAdapter(
				getSupportFragmentManager(), transportType, 
				getApplicationContext(), compact);

		viewPager = findViewById(R.id.linePager);
		viewPager.setAdapter(pagerAdapter);
		// Set the pager listener to setup tabs when needed
		viewPager
		.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page changes drive tab selection only in compact mode.
				if ((position >= 0) && compact){
					actionBar.setSelectedNavigationItem(position);
				}
			}
		});
		// Add a tab for each page
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// One tab per pager page, with this activity as the tab listener.
			actionBar.addTab(actionBar.newTab().setText(
					pagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}

	private void applyTypeface(){

		FontUtils.applyFonts(this, (ViewGroup) this.getWindow().getDecorView());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		// not used
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		// not used
	}

	/**
	 * Order matters. readTransportType sets transportType, which setupActionBar and setupViewPager
	 * read, and setupActionBar sets isCompact, which setupViewPager receives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set theme (must be before setContentView)
		setTheme(R.style.lineListTheme);

		// Ask for overlay action bar
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		//Set the main layout for this activity
		setContentView(R.layout.activityLineList);

		//Set action bar background
		androidx.appcompat.app.ActionBar actionBar=getSupportActionBar();

		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarBackground));

		//Read linelist parameters
		readTransportType();

		//Set-up Actionbar
		setupActionBar();

		//Use custom fonts
		applyTypeface();

		//Set-up pager
		setupViewPager(isCompact);

		// Ads
		new AdBannerLoader(this).loadBanner(R.id.adBanner);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu that will be used to populate the action bar with appropriate search button 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.lineList, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.searchItem);
		SearchView searchView = (SearchView) searchItem.getActionView();

		// Assumes current activity is the searchable activity
		if (searchView != null){
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));

			searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
		}

		// Reset the filter when the search view is collapsed
		MenuItemCompat.OnActionExpandListener listener= new MenuItemCompat.OnActionExpandListener() {
		    // Collapsing passes an empty filter, which shows the full list again.
		    @Override
		    public boolean onMenuItemActionCollapse(MenuItem item) {
		        // Reload full text
				searchQuery = "";
				filterLines(searchQuery);
		        return true;  // Return true to collapse action view
		    }

		    @Override
		    public boolean onMenuItemActionExpand(MenuItem item) {
		        return true;  // Return true to expand action view
		    }
		};
		MenuItemCompat.setOnActionExpandListener(searchItem, listener);

		// Filter operation is performed on each letter written in search view
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			// Filtering runs on every text change. Submitting adds nothing and only reports the
			// event as handled.
			public boolean onQueryTextChange(String newText) {

				searchQuery = newText;
				filterLines(searchQuery);
				return true;
			}
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};

		if (searchView != null){
			searchView.setOnQueryTextListener(queryTextListener);
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this activity.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
