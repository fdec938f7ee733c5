package com.melrovia.apps.QMoves;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdBannerLoader;
import app.arrivals.Arrival;
import app.arrivals.ArrivalsListener;
import app.arrivals.ArrivalsTask;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists favorite stops with minutes to the next arrival. One ArrivalsTask is started per distinct
 * stop code, and the refresh ends once every tracked code has answered.
 */
public class FavoritesActivity extends AppCompatActivity implements
ArrivalsListener {
	private FavoritesManager favoritesManager = null;
	private ArrayList<FavoriteStop> favorites = null;
	private ArrayList<FavoriteStop> pendingFavorites = null;
	/**
	 * Stop codes still waiting for an answer. Filled in fetchArrivals and emptied as results
	 * arrive.
	 */
	List<String> trackedStopCodes = new ArrayList<String>();
	FavoritesAdapter favoritesAdapter = null;
	private boolean refreshing = false;
	
	@Override
	public void onArrivalsResult(List<Arrival> nextArrivals, ArrivalsResult _result, String stopCode) {
		this.applyArrivals(nextArrivals, _result, stopCode);
	}

	/**
	 * Updates the favorites of the given stop with the received arrivals and
	 * finishes the refresh once every tracked stop has answered.
	 */
	private void applyArrivals(List<Arrival> nextArrivals, ArrivalsResult _result, String stopCode){
		int arrivalSeconds;
		// On a null, failed or empty result, every favorite with this stop code is updated, and
		// the code leaves trackedStopCodes.
		if(nextArrivals == null || _result != ArrivalsResult.OK || nextArrivals.isEmpty()){
			// No arrivals available for this stop
			for(int i = 0; i < favorites.size(); i ++){
				FavoriteStop fStop = favorites.get(i);
				if(stopCode.equalsIgnoreCase(fStop.stopCode)){
					this.favorites.get(i).isRealTime = false;
					this.favorites.get(i).hasTimeData = true;
					this.favorites.get(i).nextTimeText = "-";
					this.trackedStopCodes.remove(fStop.stopCode);
				}
			}
		} else {
			for(int f = 0; f < favorites.size(); f ++){
				FavoriteStop fStop = favorites.get(f);
				// Every favorite of this stop gets the first real time arrival of its line
				if(fStop.stopCode.equalsIgnoreCase(stopCode)){
					this.favorites.get(f).hasTimeData = true;
					this.trackedStopCodes.remove(fStop.stopCode);
					this.favorites.get(f).nextTimeText = "-";
					for(int a = 0; a < nextArrivals.size(); a ++){
						final Arrival arrival = nextArrivals.get(a);
						// Lines are matched by short name, ignoring case. Negative seconds are
						// skipped, and the first match in list order wins. With no match the text
						// stays "-".
						if(arrival.getLineCode().equalsIgnoreCase(fStop.lineNameShort) && arrival.getArrivalSeconds() >= 0){
							this.favorites.get(f).isRealTime = true;
							arrivalSeconds = arrival.getArrivalSeconds();
							this.favorites.get(f).nextTimeText = secondsToMinutes(String.valueOf(arrivalSeconds));
							break;
						}
					}
				}
			}
		}
		// Refresh the list view with calculated difference value
		this.refreshAdapter(favorites);
		// All tracked stops have answered
		if(trackedStopCodes.isEmpty()){
			markAllAsDone();
			setRefreshing(false);
		}
	}
	
	/**
	 * Integer division truncates: "125" gives "2" and "59" gives "0". Null or empty gives "-". A
	 * non-numeric string throws NumberFormatException.
	 */
	private String secondsToMinutes(String _seconds){
		String time = "-";
		if(_seconds != null && !_seconds.isEmpty()){
			int seconds = Integer.parseInt(_seconds);
			// convert to minutes
			time = String.valueOf(seconds / 60);
		}
		return time;
	}
	/**
	 * Marks all favorites as having time data
	 */
	private void markAllAsDone(){
		for(FavoriteStop stop : this.favorites){
			stop.hasTimeData = true;
		}
		this.refreshAdapter(this.favorites);
	}
	
	/**
	 * A stop code shared by several favorites (for example both directions) is fetched once. stops
	 * and trackedStopCodes end up holding the same codes.
	 */
	private void fetchArrivals(){
		ArrayList<String> stops = new ArrayList<String>();
		this.trackedStopCodes.clear();
		int sz = this.favorites.size();
		for(int i = 0; i < sz; i ++){
			FavoriteStop fStop = this.favorites.get(i); 
			// Make sure is not added already (same stop code happens in both directions)
			if(!this.trackedStopCodes.contains(fStop.stopCode)){
				stops.add(String.valueOf(fStop.stopCode));
				this.trackedStopCodes.add(fStop.stopCode);
			}			
		}
		// Each task reports back through onArrivalsResult, possibly after this method has
		// returned.
		if(!stops.isEmpty()){
				for(String s: stops){
					new ArrivalsTask(this, this)
					.fetchArrivals(s);
				}
		}
		// Refresh without waiting for the fetch results
		this.refreshAdapter(this.favorites);
	}
	
	/** 
	 * Shows or hides the indeterminate progress in the action bar
	 * and invalidates the options menu.
	 * @param _running
	 */
	private void setRefreshing(boolean _running) {
		this.refreshing = _running;
		this.setSupportProgressBarIndeterminateVisibility(_running);
		this.supportInvalidateOptionsMenu();
	}

	private void closeActivity(){
		finish();
	}
	
	/**
	 * Open an activity that shows the detail of the favorite at the given position.
	 * @param position
	 */
	private void openStopDetail(int position){
		// Create the intent that will open the Stop Detail
		Intent intent = new Intent(this, StopDetailActivity.class);
		// Tell this intent which stop has to be processed
		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", this.favoritesManager.getFavorites().get(position).stopCode);
		intent.putExtra("com.melrovia.apps.QMoves.linenumber", this.favoritesManager.getFavorites().get(position).lineNumber);
		intent.putExtra("com.melrovia.apps.QMoves.towards", this.favoritesManager.getFavorites().get(position).towards);
		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", this.favoritesManager.getFavorites().get(position).transportType.toString());
		// Open the Stop Detail activity (intent)
		startActivity(intent);
	}
	
	private void loadFavorites(){
		this.favoritesManager.load(true);
		this.favorites = this.favoritesManager.getFavorites();
		// With no favorites no fetch starts, so the progress has to be stopped here. Otherwise it
		// would never end.
		if(this.favorites.isEmpty()){
			setEmptyStateVisible(true);
			this.setRefreshing(false);
		} else {
			setEmptyStateVisible(false);
			this.favoritesAdapter = new FavoritesAdapter(this, R.layout.favoriteItem, this.favorites, this, true, true, true);
			ListView listStops = this.findViewById(R.id.favoritesList);
			listStops.setAdapter(this.favoritesAdapter);
			this.favoritesAdapter.notifyDataSetChanged();
			listStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openStopDetail(position);
				}
			});
			fetchArrivals();
		}
	}
	
	static int idCounter = 0;
	/**
	 * Fixed id for the refresh item. onOptionsItemSelected compares against it.
	 */
	private final int refreshMenuId = 9900001;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is left out while refreshing, so a second refresh cannot start. setRefreshing
		// invalidates the menu so it is rebuilt.
		if(!refreshing){
			// Add the refresh menu item
			menu.add(0, this.refreshMenuId, 0, "Refresh data")
			.setIcon(R.drawable.refreshIcon)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			closeActivity();
			return true;
		}else if ((item.getItemId() == this.refreshMenuId)) {
			// Refresh favorites
			this.startRefresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private void startRefresh(){
		// Repeats the menu rule for any other caller.
		if(!this.refreshing){
			this.setRefreshing(true);
			this.pendingFavorites.clear();
			this.loadFavorites();
		}
	}
	
	/** Sets favorites list visible/hidden. 
	 * If it's hidden, it automatically activates empty favs visible */
	void setEmptyStateVisible(boolean _wasEmpty){
		((LinearLayout)this.findViewById(R.id.noFavoritesLayout)).setVisibility((_wasEmpty ? View.VISIBLE : View.GONE));
		((LinearLayout)this.findViewById(R.id.favoritesLayout)).setVisibility((_wasEmpty ? View.GONE : View.VISIBLE));
	}
	
	private void setupActionBar(){
		ActionBar bar = this.getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.favoritesTitle);
		this.getSupportActionBar().setIcon(R.drawable.favoritesLogo); 
	}
	/** Applies style to the window decor view */
	private void applyWindowStyle(){
		FontUtils.applyFonts(this, (ViewGroup)this.getWindow().getDecorView());
	}
	private void refreshAdapter(ArrayList<FavoriteStop> toRefresh){
		// Locks on the list passed in, which here is always favorites.
		synchronized (toRefresh) {
			this.favoritesAdapter.setFavorites(toRefresh);
			this.favoritesAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Updates the given favorite through the favorites manager and rebuilds the list;
	 * shows the empty state when no favorites remain.
	 * @param _stopCode
	 * @param _lineNumber
	 * @param _towards
	 */
	public void removeFavorite(String _stopCode, int _lineNumber, boolean _towards, TransportMngFactory.TransportType _transportType) {
		this.favoritesManager.remove(_lineNumber, _stopCode, _towards, _transportType);
		this.favoritesAdapter = new FavoritesAdapter(this, R.layout.favoriteItem, this.favoritesManager.getFavorites(), this, true, true, true);
		ListView listStops = this.findViewById(R.id.favoritesList);
		listStops.setAdapter(this.favoritesAdapter);
		if(this.favoritesManager.getFavorites().isEmpty()){
			this.setEmptyStateVisible(true);
			this.setRefreshing(false);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.appTheme);
		// Enabling the indeterminate progress
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.activityFavorites);
		this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionBarBackground));
		// Create the favorites manager
		favoritesManager = new FavoritesManager(this);
		// Created here because startRefresh clears pendingFavorites and the result handlers
		// iterate favorites.
		this.favorites = new ArrayList<FavoriteStop>();
		this.pendingFavorites = new ArrayList<FavoriteStop>();
		// Setup the action bar
		this.setupActionBar();
		// Apply the decor view style
		this.applyWindowStyle();
		// Show progress until the arrivals are loaded
		this.setRefreshing(true);
		// Load banner
		final AdBannerLoader loader = new AdBannerLoader(this);
		loader.loadBanner(R.id.adBanner);
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so returning from a stop detail reloads the favorites and fetches
		// their arrivals again.
		this.loadFavorites();
		super.onResume();
	}
}
