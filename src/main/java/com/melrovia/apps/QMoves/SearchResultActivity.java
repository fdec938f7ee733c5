/*
 * Shows the routes found between two saved places that arrive as serialized intent extras.
 * onCreate reads the extras into points and urban flags, prepares the action bar and views, then
 * starts a background thread that runs MultiTransportRouteCalculator. The thread reports back
 * through messageHandler with MSG_ROUTES_FOUND or MSG_NO_ROUTES, and the handler either builds one
 * tab and ViewPager page per adapter page from the first route combination or shows a "no routes"
 * status. The showingProgress flag decides whether the share item is put in the menu, so every
 * change to it is followed by a menu invalidation.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import app.common.FileLogger;
import app.common.FontUtils;
import app.map.RoutePlanner;
import app.map.SavedPlace;

import com.melrovia.apps.QMoves.MultiTransportRouteCalculator.RouteCombination;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchResultActivity extends AppCompatActivity implements ActionBar.TabListener 
{
	/**
	 * Log tag passed to every FileLogger call in this class.
	 */
	private final static String TAG = "SearchResultAcivity";
	
	public final static int MSG_ROUTES_FOUND = 0xb0000001;
	public final static int MSG_NO_ROUTES = 0xb0000002;
	
	public final static String EXTRA_START_ADDRESS = "com.melrovia.apps.QMoves.SearchResultActivity.StartAddress";
	public final static String EXTRA_DESTINATION_ADDRESS = "com.melrovia.apps.QMoves.SearchResultActivity.DestinationAddress";
	public final static String EXTRA_IS_NIGHT_SEARCH = "com.melrovia.apps.QMoves.SearchResultActivity.IsNightSearch";
	
	private Context appContext;
	
	/**
	 * Menu id of the share item, compared in onOptionsItemSelected.
	 */
	private final int shareMenuItemId = 48000001;
	
	private SavedPlace startAddress, destinationAddress;
	private LatLng startPoint = null, destinationPoint = null;
	
	private ArrayList<RouteCombination> searchResults = null;
	
	// reference to the main viewpager containing the fragments with the results
	private ViewPager viewPager;
	
	// plans the route between the start and destination points
	private RoutePlanner routePlanner = null;
	
	/**
	 * Stays null until routes are shown; getFragmentAt and setupTabs both test it for that state.
	 */
	private RouteTabsAdapter pagerAdapter;
	
	// references to the elements used to show the progress
	private View progressView;
	private ImageView statusImage;
	private TextView statusText;
	/**
	 * True while the search is running; onCreateOptionsMenu leaves out the share item while it is
	 * set.
	 */
	private boolean showingProgress = false;
	
	/**
	 * Copied from the two places in readIntentExtras and passed to the route calculator.
	 */
	private boolean startIsUrban = false, destinationIsUrban = false;
	/**
	 * Picks the action bar title and icon; only DESTINATION_HOME changes them from the defaults.
	 */
	private int typeOfDestination = SettingsActivity.DESTINATION_ANY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.appTheme);
		
		// Window features must be requested before setContentView, so these calls stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.searchResultActivity);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarBackground));
		
		appContext = getApplicationContext();
		
		routePlanner = new RoutePlanner(new WeakReference<>(this));
		
		// read intent values and parse the addresses and coordinates
		readIntentExtras();		
		// The points are null until readIntentExtras has run, so the planner is given them only
		// after that call.
		routePlanner.setStartPoint(startPoint);
		routePlanner.setEndPoint(destinationPoint);
		
		setupActionBar();
		
		applyFonts();
		
		// Views must be looked up before the search starts, because showProgress uses them at
		// once.
		findViews();		
		startRouteSearchAsync();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is rebuilt after each supportInvalidateOptionsMenu call, so the share item
		// shows up once progress is hidden.
		if(!showingProgress)
		{
			MenuItem shareMenuItem = menu.add(0, shareMenuItemId, 0, appContext.getResources().getString(R.string.share));
			shareMenuItem.setIcon(R.drawable.shareIcon);
			shareMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
	    {
			closeActivity();
	    }
		else if(item.getItemId() == shareMenuItemId)
		{
			shareRouteText();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
	    // Reached for home and share, telling the framework the item was handled.
	    return true;
	}	
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		// switch to the page in the ViewPager that matches the tab
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{		
	}
	
	private void startRouteSearchAsync()
	{
		FileLogger.debug(TAG, "AsyncLaunchRouteSearchCalculation: Looking for possible routes!!");
		// With a missing point nothing is started and no progress is shown; only an error is
		// logged.
		if(startPoint != null && destinationPoint != null)
		{
			// show an animation or other waiting screen while the search runs
			showProgress(true);
			
			// then launch the thread to get the available routes
			Thread routeSearchThread = new Thread() 
			{
	    		public void run() 
	    		{
	    			try{
	    				// findRoutes runs on this worker thread, and the result is stored in the
	    				// field that showFoundRoute reads once the message arrives on the main
	    				// thread.
	    				searchResults = findRoutes(startPoint, destinationPoint);
	    				if(searchResults != null)
	    				{
	    					messageHandler.sendEmptyMessage(MSG_ROUTES_FOUND);
	    					FileLogger.debug(TAG, "Thread: Routes found notified!!");
	    				}
	    				else 
	    				{
	    					// A null result means no routes. An empty list still sends
	    					// MSG_ROUTES_FOUND, and showFoundRoute then shows the no-routes
	    					// screen.
	    					messageHandler.sendEmptyMessage(MSG_NO_ROUTES);
	    				}
	    			}
	    			catch(Exception e)
	    			{
	    				e.printStackTrace();
	    				// Any failure is reported as no routes, so the screen leaves the progress
	    				// state.
	    				messageHandler.sendEmptyMessage(MSG_NO_ROUTES);
	    			}
	    		}	    		
	    	};
	    	routeSearchThread.start();
		}
		else
		{
			FileLogger.error(TAG, "AsyncLaunchRouteSearchCalculation: Either start or destination point is null!!");
		}
	}
	
	private void closeActivity()
	{
		finish();
	}
	
	private ArrayList<RouteCombination> findRoutes(LatLng _startPoint, LatLng _destinationPoint)
	{
		// A new calculator is built for each search and is given the urban flags read from the
		// intent.
		return new MultiTransportRouteCalculator(new WeakReference<>(this)).calculateRoutes(_startPoint, _destinationPoint, startIsUrban, destinationIsUrban);
	}
	
	private void showFoundRoute()
	{
		RouteCombination firstRouteToShow = null;
		
		FileLogger.debug(TAG, "ShowRouteFoundInformation: Selecting the route to display");
		
		if(searchResults != null && searchResults.isEmpty() == false)
		{
			// Only the first combination is shown; the others in the list are not used here.
			firstRouteToShow = searchResults.get(0);
			setupTabs(firstRouteToShow);
			
			// remove the view with the progress
			showProgress(false);
		}
		else
		{
			showNoRoutes();
		}
	}
	
	private void addTab(final int layoutId, final int iconId, String _text)
	{
		final ActionBar actionBar = getSupportActionBar(); 
		
		final ActionBar.Tab tab = actionBar.newTab();
		tab.setTabListener(this);
		// The custom layout must contain a view with id tabIcon, which is looked up next.
		tab.setCustomView(layoutId);
		
		// get a handle to the image and set the new icon
		ImageView tabIcon = (ImageView)tab.getCustomView().findViewById(R.id.tabIcon);
		tabIcon.setImageResource(iconId);
        
        actionBar.addTab(tab);
	}
	
	private Fragment getFragmentAt(int position) 
	{
		// there is no adapter when no routes were found
		if(pagerAdapter == null)
		{
			return null;
		}
		
	    FragmentManager fm = getSupportFragmentManager();
	    // Builds a tag of the form "android:switcher:<pager id>:<item id>", the form
	    // FragmentPagerAdapter gives the fragments it adds. A null result means no fragment with
	    // that tag is attached.
	    return fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(position));
	}
	
	private int getTabIconRes(int _tabId)
	{
		// Example: tab 0 gets the first icon, tab 1 the second, and tab 2 or higher the default.
		int tabIconId = R.drawable.tabIconDefault;
		if(_tabId == 0)
		{
			tabIconId = R.drawable.tabIconFirst;
		}
		else if(_tabId == 1)
		{
			tabIconId = R.drawable.tabIconSecond;
		}
		
		return tabIconId;
	}
	
	private void shareRouteText()
	{
		// first get a reference to the fragment that shows the information
		StepByStepFragment summaryFragment = (StepByStepFragment) getFragmentAt(0);
		if(summaryFragment != null)
		{
			String routeInformationText = summaryFragment.buildShareText();
			// An empty text sends nothing and is only logged.
			if(routeInformationText.length() > 0)
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareSubject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, routeInformationText);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);	
			}
			else
			{
				FileLogger.error(TAG, "launchShareIntent: Can`t get the route printable text");
			}
		}
		else
		{
			FileLogger.error(TAG, "launchShareIntent: Impossible to get a ref to fragment");
		}
	}
	
	private void readIntentExtras()
	{
		String startAddressString = getIntent().getStringExtra(EXTRA_START_ADDRESS);
		SavedPlace start = SavedPlace.fromSerialized(startAddressString);
		// Both extras must deserialize to non-null places, because getLocation and isUrban are
		// called on the results without a check.
		startPoint = start.getLocation();
		
		String destinationAddressString = getIntent().getStringExtra(EXTRA_DESTINATION_ADDRESS);
		SavedPlace destination = SavedPlace.fromSerialized(destinationAddressString);
		destinationPoint = destination.getLocation();
		
		startAddress = start;
		destinationAddress = destination;
		
		// The urban flags take each place's isUrban() value and are passed on to the route
		// calculator.
		startIsUrban = start.isUrban();
		destinationIsUrban = destination.isUrban();
		
		// The type is read under a key with the SearchActivity prefix; when it is absent,
		// DESTINATION_ANY is used.
		typeOfDestination = getIntent().getIntExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", SettingsActivity.DESTINATION_ANY);
	}
	
	private void setupActionBar()
	{
        final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(
		 (typeOfDestination == SettingsActivity.DESTINATION_HOME)
			? 
			R.string.titleRouteHome
			:
			R.string.titleRoute);
		
		actionBar.setIcon(
		 (typeOfDestination == SettingsActivity.DESTINATION_HOME) 
		 	?
		 	R.drawable.homeIcon
		 	:
		 	R.drawable.destinationIcon);        
	}
	
	private void findViews()
	{
		viewPager = findViewById(R.id.resultsPager);
		
		progressView = findViewById(R.id.progressLayout);
		statusImage = findViewById(R.id.statusImage);
		statusText = findViewById(R.id.statusText);
	}
	
	private void setupTabs(RouteCombination _searchResult) 
	{
		FileLogger.debug(TAG, "Setting up Tabs");
		// Setup action bar for tabs
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				
		// The null check means tabs and the adapter are created only once, so a repeat call adds
		// no duplicate tabs.
		if(pagerAdapter == null)
		{
			int i=0;
									
	        pagerAdapter = new RouteTabsAdapter(getSupportFragmentManager(), appContext, _searchResult, startAddress, destinationAddress, startPoint, destinationPoint);
			
	        // Looks up the pager again in case findViews has not set it.
	        if(viewPager == null)
	        {
	        	viewPager = findViewById(R.id.resultsPager);
	        }
	        
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() 
			{
				
				@Override
				public void onPageSelected(int position) 
				{					
					actionBar.setSelectedNavigationItem(position);
				}
			});
		
			// One tab is added per adapter page, using the icon chosen by getTabIconRes for that
			// position.
			for (i = 0; i < pagerAdapter.getCount(); i++) 
			{
				addTab(R.layout.tabLayout, getTabIconRes(i), pagerAdapter.getPageTitle(i).toString());
			}
		}
	}
	
	private void applyFonts()
	{
		ViewGroup root = (ViewGroup) getWindow().getDecorView();
		FontUtils.applyFonts(this, root);
	}
	
	private void showProgress(boolean _show)
	{
		FileLogger.debug(TAG, "Show progress: " + _show);
		
		// update the status message to simulate it's working
		statusImage.setImageResource(R.drawable.statusSearching);		
		statusText.setText(appContext.getResources().getString(R.string.searchingRoutes));
		
		if(_show)
    	{
    		viewPager.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            showingProgress = true;
            
            setSupportProgressBarIndeterminateVisibility(true);
    	} 
    	else 
    	{
    		viewPager.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            showingProgress = false;
            
            setSupportProgressBarIndeterminateVisibility(false);
    	}
		
		// Makes the framework call onCreateOptionsMenu again so the share item follows
		// showingProgress.
		supportInvalidateOptionsMenu();
	}
	
	void showNoRoutes()
	{
		// there are no routes to be shown, update the status message and don't show the full interface
		statusImage.setImageResource(R.drawable.statusNoRoutes);
		statusText.setText(appContext.getResources().getString(R.string.noRoutesFound));
		// The progress layout is reused to show the no-routes status in place of the pager.
		viewPager.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        
        showingProgress = false;
        setSupportProgressBarIndeterminateVisibility(false);
        supportInvalidateOptionsMenu();        
	}
	
	/**
	 * Created with no Looper argument while the activity is being built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler messageHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message _message)
    	{
    		// Message codes other than the two defined here are ignored.
    		switch(_message.what)
    		{
    			case MSG_NO_ROUTES:
    			{
    				showNoRoutes();    				
    				break;
    			}
    			case MSG_ROUTES_FOUND:
    			{
    				FileLogger.debug(TAG, "Routes found!!");
    				showFoundRoute();
    				break;
    			}
    		}
    	}
    };
}
