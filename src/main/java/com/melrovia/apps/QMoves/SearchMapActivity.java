/*
 * Lets the user choose a start and a destination address on a map, then opens the results screen
 * for that pair. Each of the two panels has five buttons that reach an address by different
 * routes: the tracked or stored location, a saved home or work address, a dialog whose answer
 * returns through onActivityResult and a shared string stash, or a map tap that is
 * reverse-geocoded. Every route that yields an address ends in setAddress. setAddress checks the
 * region, stores the address in fromAddress or toAddress, updates the label, manages the single
 * open panel and reveals the search button once both sides are set. Location permission is asked
 * in onStart and again in onMapReady. A grant restarts the tracker and fills the start side from
 * the current location if it is still empty.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.dialog.DialogFragmentActivity;

import app.common.AppUtils;
import app.common.FileLogger;
import app.common.FontUtils;
import app.common.SlideAnimation;
import app.common.StringStash;
import app.map.MapDrawer;
import app.map.MapHelper;
import app.map.MapRegionConfig;
import app.map.PermissionHelper;
import app.map.SavedPlace;
import app.location.LocationPermissionManager;
import app.location.LocationTracker;

/**
 * The activity is its own map-ready, permission and location callback: it hands itself to
 * getMapAsync, to LocationPermissionManager and to LocationTracker.start.
 */
public class SearchMapActivity extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener,
                                                         ActionBar.OnNavigationListener,
                                                         OnMapReadyCallback,
                                                         GoogleMap.OnMyLocationButtonClickListener,
                                                         GoogleMap.OnMyLocationClickListener,
                                                         LocationPermissionManager.PermissionCallback, LocationTracker.LocationCallback

{
	/* Data Members */
    private static String						logTag = "SearchMapAcivity";
    /**
     * Intent extra key that readIntentType reads to pick the destination type, and that
     * openSearchResults passes on unchanged to the results screen; a missing extra means
     * DESTINATION_ANY.
     */
    final public static String 					scTypeOfDestination = "com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination";

    /**
     * Request codes for the dialogs started with startActivityForResult. onActivityResult handles
     * all four in one branch and uses the code only to decide whether the chosen address is saved
     * as home or work.
     */
    final public static int scSelectHomeAddressDialog = 1000;
    final public static int 					scSelectFavoriteDialog = 1001;
    final public static int 					scBestMatchingResult = 1002;
    final public static int						scSelectWorkAddressDialog = 1003;

    /**
     * Item id for the settings action added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int 		settingsMenuId = 94800001;
    private LocationPermissionManager permissionManager;
    /**
     * Updated by onLocationChanged, cleared by onProviderDisabled and reset to the tracker's last
     * position when permission is granted.
     */
    private LatLng 			myLocation;						// My current location
    private LocationTracker 	locationTracker;
    /**
     * Set in setAddress the first time any address is accepted, so the delayed automatic expansion
     * happens once per activity instance.
     */
    private boolean 				fromPanelShown = false; // Has the From address panel already been expanded once?

    /**
     * Both must be non-null for the search button to appear and for its click to launch the
     * search.
     */
    private SavedPlace 		fromAddress = null; // null for the meaning that addresses have not been selected yet (by now)
    private SavedPlace 		toAddress = null;
    private Boolean				isNightSearch = false;
    /**
     * Read from the launching intent. HOME changes the action bar title and icon, and HOME or WORK
     * makes onMapReady preload the saved address into the destination side.
     */
    private int					typeOfDestination = SettingsActivity.DESTINATION_ANY;


    private GoogleMap	map; // Reference to google maps
    private Context 				context;
    /**
     * One marker per side; placeMarker removes the previous one before drawing its replacement.
     */
    private Marker fromMarker = null;
    private Marker toMarker = null;
    private TextView 				fromText = null;
    private TextView							toText = null;
    /**
     * Holds the address_panel_content child found inside the panel, which is what animatePanel
     * slides; the outer panel keeps its own click handler.
     */
    private View fromPanel = null; // From address panel
    private View toPanel = null; // To address panel
    /**
     * At most one content view is open at a time; animatePanel hides this one before opening
     * another, and null means all are closed.
     */
    private View						openPanel = null; // Currently opened address panel
    /**
     * Records which button last chose each side's address. The start side defaults to the current
     * location because its my-location button is preselected in bindAddressButtons.
     */
    private AddressSource 	fromSource = AddressSource.ADDRESS_MY_LOCATION;
    private AddressSource 	toSource = AddressSource.ADDRESS_UNKNOWN;
    /**
     * Cache filled by useDefaultAddress; once set, later calls reuse it instead of geocoding the
     * tracker's position again.
     */
    private SavedPlace 		defaultAddress = null;

    /**
     * Top margin applied to the top panel in setupViews; the other margins are forced to zero.
     */
    private int							topMargin = 0;

	/* Methods */
    private enum AddressSource { ADDRESS_UNKNOWN, ADDRESS_MY_LOCATION, ADDRESS_HOME, ADDRESS_FAVORITES, ADDRESS_POINT_ON_MAP, ADDRESS_TYPING };

   /**
    * Ends the activity; used for the action bar's up arrow.
    */
   private void close() {
    	finish();
    }

    /**
     * Hands both addresses to the results screen as serialized strings under fixed extra keys,
     * together with the night flag and the destination type. Both addresses must be non-null; the
     * search button's click checks this before calling. Always returns true.
     */
    private boolean openSearchResults(SavedPlace _fromAddr, SavedPlace _toAddr, boolean _isNightSearch) {
		Intent i = new Intent(this, SearchResultActivity.class);
		i.putExtra("com.melrovia.apps.QMoves.SearchResultActivity.StartAddress", _fromAddr.serialize());
		i.putExtra("com.melrovia.apps.QMoves.SearchResultActivity.DestinationAddress", _toAddr.serialize());
    	i.putExtra("com.melrovia.apps.QMoves.SearchResultActivity.IsNightSearch", _isNightSearch);
    	i.putExtra(scTypeOfDestination, typeOfDestination);
		startActivity(i);
    	return true;
    }

    /*
     * Select address dialog
     * @param from whether from or to
     */
    private void showSelectAddressDialog(boolean _from) {
		// The answer comes back under request code scBestMatchingResult and is handled with the
		// other dialogs in onActivityResult.
		Intent i = new Intent(context, DialogFragmentActivity.class);
		i.putExtra("DialogFragmentActivity.dialogType", "DialogFragmentActivity.SelectAddressDialog");
		i.putExtra("DialogFragmentActivity.callerContext", Boolean.toString(_from));
		startActivityForResult(i, scBestMatchingResult);
    }
    
    /*
     * Select favorite address dialog
     * @param from whether from or to
     */
    private void showSelectFavoriteDialog(boolean _from) {   	
		// Opened by the favorites button. Its answer is applied but not saved, because
		// onActivityResult saves only home and work results.
		Intent i = new Intent(context, DialogFragmentActivity.class);
		i.putExtra("DialogFragmentActivity.dialogType", "DialogFragmentActivity.SelectFavoriteDialog");
		i.putExtra("DialogFragmentActivity.callerContext", Boolean.toString(_from));
		startActivityForResult(i, scSelectFavoriteDialog);
    }

    /*
     * Select my address dialog (home or work address)
     * @param from whether from or to
     * @param scType type of the address to be stored
     */
    private void showSelectHomeOrWorkDialog(boolean _from, int _scType) {
		// Any type other than DESTINATION_HOME selects the work dialog and request code. The
		// returned address is then stored by onActivityResult as the well-known home or work
		// address matching that code.
		Intent i = new Intent(context, DialogFragmentActivity.class);
		i.putExtra("DialogFragmentActivity.dialogType", (_scType == SettingsActivity.DESTINATION_HOME) ? "DialogFragmentActivity.SelectHomeAddressDialog" : "DialogFragmentActivity.SelectWorkAddressDialog");
		i.putExtra("DialogFragmentActivity.callerContext", Boolean.toString(_from));
		startActivityForResult(i, (_scType == SettingsActivity.DESTINATION_HOME) ? scSelectHomeAddressDialog : scSelectWorkAddressDialog);
    }

    /**
     * Always returns true, so onOptionsItemSelected reports the item as handled.
     */
    private boolean openSettings() {
    	startActivity(new Intent(this, com.melrovia.apps.QMoves.SettingsActivity.class));
    	return true;
    }
    
	/**
	 * Casts the current layout params, so the view must sit in a parent whose params support
	 * margins; left, right and bottom are overwritten with zero.
	 */
	private void applyTopMargin(View _view) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
		layoutParams.setMargins(0, topMargin, 0, 0);
	}

	/*
	 * Show the search button 
	 * @return whether a change has been made or not
	 */
    private boolean showSearchButton() {
    	if (fromAddress == null || toAddress == null) {
    		return false;
    	}
		View searchButton = findViewById(R.id.search_button);
    	// A button already shown counts as no change, so setAddress's zoom to level 18 happens
    	// only when the second side is first filled.
    	if (searchButton.getVisibility() == View.VISIBLE) {
    		return false;
    	}
		// The reveal animation is drawn on top through the z-order setting; its listener callbacks
		// do nothing.
		Animation animation = AnimationUtils.loadAnimation(SearchMapActivity.this, R.anim.search_button_in);
		animation.setZAdjustment(Animation.ZORDER_TOP);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationEnd(Animation _animation) {
			}
			@Override public void onAnimationRepeat(Animation _animation) {
			}
			@Override public void onAnimationStart(Animation _animation) {
			}
    	});
    	searchButton.setVisibility(View.VISIBLE);
    	searchButton.startAnimation(animation);
    	
    	return true;
	}

    /*
     * Places a marker with a floating label to indicate some address
     * @param point latitud - longitud point to create the marker for
     */
    private void placeMarker(LatLng _point, final boolean _from, String _address) {
    	// Takes the side's previous marker and removes it, so each side shows at most one.
    	Marker marker = (_from) ? fromMarker : toMarker;
    	if (marker != null) {
    		marker.remove();
    	}
   	
    	marker = MapDrawer.paintSearchMarker(context, map, _from, _point, _address);
    	if (marker != null) {
    		if (_from) {
    	    	fromMarker = marker;    			
    		}
    		else {
    			toMarker = marker;
    		}
    	}
    	else {
    		FileLogger.debug(logTag, "Couldn't draw marker fromto on the map");
    	}
    }

    /**
     * Turns map taps into address picks for one side. The new listener replaces any earlier one,
     * so choosing pick-on-map in a panel redirects taps to that side. Each later tap re-geocodes
     * and overwrites that side until the listener is replaced. Does nothing before onMapReady has
     * stored the map.
     */
    private void enablePickOnMap(final boolean _from) {
    	if (map == null) {
    		return;
    	}
    	map.setOnMapClickListener(
    		new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					// resolveAddressAt both geocodes and applies the address; null means nothing
					// was found there, and no marker is drawn.
					SavedPlace address = resolveAddressAt(_from, point);
					if (address != null) {
						placeMarker(point, _from, address.getAddress());
					}
				}
    		}
    	);
    }

    /**
     * With permission, starts the tracker and its updates. Without it, asks; the answer arrives
     * through onRequestPermissionsResult and the manager's callbacks.
     */
    private void checkLocationPermission() {
    	if (!permissionManager.hasPermission()) {
    		permissionManager.requestPermission();
    	}
    	else {
    		locationTracker.start(this);
    		locationTracker.startUpdates();
    	}
    }
    
    /**
     * A stored home or work address is applied directly. If none is stored, the matching dialog
     * opens, and onActivityResult both applies and saves its answer, so the next call finds it.
     */
    private void loadSavedAddress(boolean _from, int _scType) {
		SavedPlace address = SettingsActivity.loadWellKnownAddress(context, _scType);
		if (address != null) {
			FileLogger.debug(logTag, "loadUserDestinationAddress: User address read from config");
			placeMarker(address.getLocation(), _from, address.getAddress());
			setAddress(_from, address, true);
		}	
		else {			
			showSelectHomeOrWorkDialog(_from, _scType);
		}
	}

    /**
     * Must run before setupActionBar and onMapReady, which both branch on typeOfDestination.
     */
    private void readIntentType() {
    	Intent intent = getIntent();
    	typeOfDestination = intent.getIntExtra(scTypeOfDestination, SettingsActivity.DESTINATION_ANY);
    }
    
    /**
     * Clears the selected state of all five buttons in the panel, so the button clicked next is
     * the only one shown as selected.
     */
    private void deselectAddressButtons(View _panel, final boolean _from) {
		ImageButton button = _panel.findViewById(R.id.my_location_button);
   		button.setSelected(false);
		button = _panel.findViewById(R.id.home_button);
   		button.setSelected(false);
		button = _panel.findViewById(R.id.favorites_button);
   		button.setSelected(false);
		button = _panel.findViewById(R.id.point_on_map_button);
   		button.setSelected(false);
		button = _panel.findViewById(R.id.search_address_button);
   		button.setSelected(false);   		
    }
    
    /**
     * Fills the start side from the current location only when the user has not yet chosen a start
     * address.
     */
    private void fallbackToCurrentLocation() {
    	if (fromAddress == null) {
    		useDefaultAddress(true);
    	}
    }
    
	/**
	 * Animates the content view with no delay. Tapping the same panel twice opens and then closes
	 * it, because animatePanel closes a panel that is already open.
	 */
	private void togglePanel(boolean _from) {
		animatePanel((_from ? fromPanel : toPanel), 0);
	}

    /**
     * Reverse-geocodes the tapped point and passes the result to setAddress, which handles null
     * with a toast. The result is also returned so the caller can draw the marker.
     */
    private SavedPlace resolveAddressAt(boolean _from, LatLng _point) {
// Obtain the address data from the map
    	SavedPlace address = MapHelper.getAddress(context, _point);
// Go set it...
    	setAddress(_from, address, true);
    	
    	return address;
    }

    /**
     * Every way of choosing an address ends here. Null is rejected with a not-found toast, and a
     * point outside the outer region with an out-of-region toast; in both cases nothing changes.
     * The inner-region test marks the address as urban. With _closePanels false, as from
     * useDefaultAddress, the open panel is left alone.
     */
    private void	setAddress(boolean _from, SavedPlace _address, boolean _closePanels) {
    	if (_address == null) {// Not obtained
    	    AppUtils.showShortToast(getString(R.string.address_not_found), context);
    	    return;
    	}
// We got an address, check it is inside the region
    	if (!MapRegionConfig.isInOuterRegion(context, _address.getLocation())) {
    	    AppUtils.showShortToast(getString(R.string.address_out_of_region), context);
    	    return;
    	}
    	boolean inInnerRegion = MapRegionConfig.isInInnerRegion(context, _address.getLocation());
		// Change labels to set the new value
		TextView label = _from ? fromText : toText;
		label.setVisibility(View.VISIBLE);
		label.setText(_address.getName());
		if (_from) {
			fromAddress = _address; 
			_address.setUrban(inInnerRegion);
		}
		else {
			toAddress = _address; 
			_address.setUrban(inInnerRegion);
		}
// Close the opened panel, if any
    	if (openPanel != null && _closePanels) {
    		animatePanel((_from ? fromPanel : toPanel), 0);
    	}
// Show the search button if there are all addresses set
		if (showSearchButton()) {
		    MapHelper.setZoom(18, map);
		}
// Expand the From address search panel, if has not been done yet (only for the first time)
		if (!fromPanelShown) {
			fromPanelShown = true;
			animatePanel(fromPanel, 1000);
		}
// Show the new destination in the middle of the screen
		LatLng point = new LatLng(_address.getLocation().latitude, _address.getLocation().longitude);
		MapHelper.zoomToPoint(point, map);
    }
    
    /**
     * Only records the choice; the address itself is applied by the button's own action.
     */
    private void setAddressSource(boolean _from, AddressSource _addressSource) {
    	if (_from) {
    		fromSource = _addressSource;
    	}
    	else {
    		toSource = _addressSource;
    	}
    }
    
	/**
	 * HOME gets its own title and icon, while WORK and ANY share the search title and icon.
	 * getSupportActionBar is used without a null check, so the theme must provide an action bar.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle((typeOfDestination == SettingsActivity.DESTINATION_HOME) ? R.string.search_home_title : R.string.search_title);
		actionBar.setIcon(typeOfDestination == SettingsActivity.DESTINATION_HOME ? R.drawable.ic_home : R.drawable.ic_search);
	}

	/**
	 * Resolves the address used by the my-location button and the permission fallback, in this
	 * order: the cached address; the tracker's last position, reverse-geocoded; the user address
	 * from MapHelper when geocoding gave nothing; the user address again when the chosen one lies
	 * outside the outer region. If the user address is also missing, it returns with only a toast.
	 * setAddress is called with _closePanels false, so an open panel stays open.
	 */
	private void useDefaultAddress(boolean _from) {
		if (defaultAddress == null) {
			LatLng lastLocation = locationTracker.getLastLatLng();
			if (lastLocation != null) {
				defaultAddress = MapHelper.getAddress(this, new LatLng(lastLocation.latitude, lastLocation.longitude));
			}
		}
		if (defaultAddress == null) {
			AppUtils.showShortToast((_from ? getString(R.string.address_out_of_region) : getString(R.string.address_not_found)), context);
			// Use the user address if the current location cannot be obtained
			defaultAddress = MapHelper.getUserAddress(context);
			if (defaultAddress == null) {
				return;
			}
		}
		// A replacement from getUserAddress is not checked again here; setAddress rejects it if it
		// also lies outside.
		if (!MapRegionConfig.isInOuterRegion(context, defaultAddress.getLocation())) {
			AppUtils.showShortToast(getString(R.string.location_out_of_region), context);
			// Use the user address if the current location is out of the region
			defaultAddress = MapHelper.getUserAddress(context);
			if (defaultAddress == null) {
				return;
			}
		}
		// Mark the chosen address
		placeMarker(defaultAddress.getLocation(), _from, defaultAddress.getAddress());
		setAddress(_from, defaultAddress, false);
	}
	
	/**
	 * Wires the five source buttons of one panel. Each click clears the panel's selection, selects
	 * itself and starts its route: current location, saved home, favorites dialog, map picking or
	 * the address search dialog. The first four also record the source. Only the start panel
	 * begins with my-location selected.
	 */
	private void bindAddressButtons(final View _panel, final boolean _from) {
		final ImageButton myLocationButton = _panel.findViewById(R.id.my_location_button);		
	    if (_from) {
			myLocationButton.setSelected(true);   		
	    }
    	myLocationButton.setOnClickListener(
    		new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				deselectAddressButtons(_panel, _from);
    				myLocationButton.setSelected(true);
    				setAddressSource(_from, AddressSource.ADDRESS_MY_LOCATION);
    				useDefaultAddress(_from);
    			}
    		}
    	);
    	final ImageButton homeButton = _panel.findViewById(R.id.home_button);
    	homeButton.setOnClickListener(
    		new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				deselectAddressButtons(_panel, _from);
    				homeButton.setSelected(true);
    				setAddressSource(_from, AddressSource.ADDRESS_HOME);
    				loadSavedAddress(_from, SettingsActivity.DESTINATION_HOME);
    			}
    		}
    	);
    	final ImageButton favoritesButton = _panel.findViewById(R.id.favorites_button);
    	favoritesButton.setOnClickListener(
    		new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				deselectAddressButtons(_panel, _from);
    				favoritesButton.setSelected(true);
    				setAddressSource(_from, AddressSource.ADDRESS_FAVORITES);
    				showSelectFavoriteDialog(_from);
    			}
    		}
    	);
		final ImageButton pointOnMapButton = _panel.findViewById(R.id.point_on_map_button);
    	pointOnMapButton.setOnClickListener(
    		new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				deselectAddressButtons(_panel, _from);
    				pointOnMapButton.setSelected(true);
    				setAddressSource(_from, AddressSource.ADDRESS_POINT_ON_MAP);
    				enablePickOnMap(_from);
    	    	    // The toast tells the user which side the next map tap will fill.
    	    	    AppUtils.showShortToast(getString(_from ? R.string.pick_from_on_map : R.string.pick_to_on_map), context);
    			}
    		}
    	);
    	final ImageButton searchAddressButton = _panel.findViewById(R.id.search_address_button);
    	searchAddressButton.setOnClickListener(
    		new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				deselectAddressButtons(_panel, _from);
    				searchAddressButton.setSelected(true);
    				showSelectAddressDialog(_from);
    			}
    		}
    	);
	}
	
	/**
	 * Both panels share one layout with the same child ids, so each is looked up inside its own
	 * container and given a title, colour and click handler. The label and content views found
	 * here become fromText/toText and fromPanel/toPanel, which setAddress and animatePanel use.
	 */
	private void setupAddressPanels() {
// Show the panel FROM at the top position
	    View panel = findViewById(R.id.from_address_panel);
		// Tapping anywhere on the panel toggles its content view.
		panel.setOnClickListener(new View.OnClickListener() {
			@Override
            	public void onClick(View v) {
					togglePanel(true);
				}
			});
		bindAddressButtons(panel, true);
		TextView text = panel.findViewById(R.id.address_panel_title);
		text.setText(R.string.from_label);
		panel.setBackgroundResource(R.color.from_panel_background);
		text = panel.findViewById(R.id.address_panel_text);
		fromText = text;
		fromPanel = panel.findViewById(R.id.address_panel_content);

// Show the panel TO at the bottom panel
	    panel = findViewById(R.id.to_address_panel);
		panel.setOnClickListener(new View.OnClickListener() {
			@Override
            	public void onClick(View v) {
					togglePanel(false);
				}
			});
		bindAddressButtons(panel, false);
		text = panel.findViewById(R.id.address_panel_title);
		text.setText(R.string.to_label);
		panel.setBackgroundResource(R.color.to_panel_background);
		text = panel.findViewById(R.id.address_panel_text);
		toText = text;
		toPanel = panel.findViewById(R.id.address_panel_content);
	}
	
	/**
	 * Sets up both panels, then the search button, then the top panel margin.
	 */
	private void setupViews() {
		setupAddressPanels();
		View view = findViewById(R.id.search_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
            	public void onClick(View v) {
					if (fromAddress != null && toAddress != null) { // All parameters are set
						openSearchResults(fromAddress, toAddress, isNightSearch);
					}
				}
		});
		view = findViewById(R.id.top_panel);
		applyTopMargin(view);
	}

	/**
	 * The map arrives asynchronously in onMapReady. Until then map is null, which enablePickOnMap
	 * and onPermissionGranted check.
	 */
	private void initMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}
    
	/**
	 * Passes the whole decor view to FontUtils, which is why onCreate calls it after
	 * setContentView and setupActionBar.
	 */
	private void applyFonts() {
    	FontUtils.applyFonts(this, (ViewGroup) getWindow().getDecorView());		
	}
	
	/**
	 * Keeps at most one panel open. Example: with the start panel open and the destination panel
	 * tapped, the start panel gets a hide animation, the destination panel gets its own, and
	 * openPanel becomes the destination panel. Tapping the open panel again sets openPanel to null
	 * first, so nothing else is hidden and only its own animation runs. Each animation lasts 500
	 * ms, and _startOffset delays only the second one.
	 */
	private void animatePanel(View _panel, long _startOffset) {
		boolean closing = false;
		if (openPanel == _panel) {
			openPanel = null;
			closing = true;
		}
		if (openPanel != null) { // Hide the one which is visible
			SlideAnimation hideAnimation = new SlideAnimation(openPanel, 500);
			openPanel.startAnimation(hideAnimation);
		}
		// Animates the panel to go inside/outside the view
		Animation animation = new SlideAnimation(_panel, 500);
		animation.setStartOffset(_startOffset);
		_panel.startAnimation(animation);
		if (closing) {
			openPanel = null;
		}
		else {
			openPanel = _panel;
		}
	}
	
/*
 * Code to implement the location permission callback
 */

	@SuppressLint("MissingPermission")
	@Override
    public void onPermissionGranted() {
		// A grant at the prompt comes after onStart, which could not start the tracker then.
		locationTracker.stop();
		locationTracker.start(this);
		locationTracker.startUpdates();
		if (map != null) {
			// The permission is granted at this point, which the MissingPermission suppression
			// relies on. The camera moves to the last position at zoom 16 when there is one.
			map.setMyLocationEnabled(true);
		    myLocation = locationTracker.getLastLatLng();
			if (myLocation != null) {
				map.animateCamera(
					CameraUpdateFactory.newLatLngZoom(myLocation, 16.0F)
				);
			}
		}
		// Runs whether or not the map is ready, so the start side is filled as soon as permission
		// exists.
		fallbackToCurrentLocation();
    }
    
    /**
     *  Implement {@link LocationPermissionManager.PermissionCallback#onPermissionDenied()}
     */
	@Override
    public void onPermissionDenied() {
		// On denial, PermissionHelper's finish dialog is shown instead of continuing without
		// location.
		PermissionHelper.FinishDialog dialog = PermissionHelper.FinishDialog.newInstance(true);
		dialog.show(getSupportFragmentManager(), "dialog");
    }

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	    switch (_requestCode) {
	        // These four request codes share one handler. The side (From or To) comes from the
	        // stashed caller context, not from the code. The codes only decide how the result is
	        // saved: scSelectHomeAddressDialog stores type 1, scSelectWorkAddressDialog
	        // stores type 2, and scSelectFavoriteDialog and scBestMatchingResult (address search) store
	        // nothing.
	        case scSelectHomeAddressDialog: 
	        case scSelectFavoriteDialog: 
	        case scBestMatchingResult: 
	        case scSelectWorkAddressDialog: 
	            // A cancelled or failed dialog leaves both sides unchanged.
	            if (_resultCode == RESULT_OK) {
	        		StringStash stash = StringStash.getInstance();
	        		String serialized = stash.take("DialogFragmentActivity.DialogResultAddress"); // Reads the serialized addr 
	        		// A missing or empty stash value ends the handler without changes.
	        		if (serialized == null || serialized.length() == 0) {
	        			FileLogger.warning(logTag, "onActivityResult: Invalid address");
	        			break;
	        		}
	        		SavedPlace address = SavedPlace.fromSerialized(serialized);
	        		if (address == null) {
	        			FileLogger.warning(logTag, "Dialog result: error deserializing address");
	        			return;
	        		}
	        		
	        		// Boolean.parseBoolean yields false for anything but "true", null included, so
	        		// a missing caller context applies the result to the destination side.
	        		boolean isFrom = Boolean.parseBoolean(stash.take("DialogFragmentActivity.callerContext"));
	        		// The address is shown and applied before it is saved, so a newly chosen home
	        		// or work address appears at once.
	        		placeMarker(address.getLocation(), isFrom, address.getAddress());
                    setAddress(isFrom, address, true);
	        	    if (_requestCode == scSelectHomeAddressDialog) {
	        		    SettingsActivity.saveWellKnownAddress(context, SettingsActivity.DESTINATION_HOME, address);   
	        	    }
	        	    else {
		        	    if (_requestCode == scSelectWorkAddressDialog) {
		        	    	SettingsActivity.saveWellKnownAddress(context, SettingsActivity.DESTINATION_WORK, address);
		        	    }
	        	    }
	            }
	            break;
	        default:
	            break;
        }
	}

	@Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);        
        setTheme(R.style.SearchMapTheme); // Style has to be set before content view
        
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_search_map);
		this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        permissionManager = new LocationPermissionManager(this, this);
        locationTracker = new LocationTracker(this);
        logTag = getClass().getName();
        context = this;
        readIntentType();
        setupViews();
		initMap();
		this.setupActionBar();
		this.applyFonts();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {  
        // Settings is always shown as an action; settingsMenuId ties it to onOptionsItemSelected.
        _menu.add(Menu.NONE, settingsMenuId, Menu.NONE, getString(R.string.settings)).setIcon(R.drawable.ic_settings).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        // The up arrow enabled in setupActionBar finishes this screen.
        if (_item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        if (_item.getItemId() == settingsMenuId) {
        	return openSettings();
        }
        return super.onOptionsItemSelected(_item);
    }

    @Override
  	public void onStart() {
      	super.onStart();
      	checkLocationPermission();
  	}

  	@Override
    protected void onStop() {
        super.onStop();
        locationTracker.stop();
    }

	@Override
	public boolean onMyLocationButtonClick() {
		return false;
	}

    @Override
    public void onProviderDisabled() {
    	// Clears the last position when the provider is disabled; onLocationChanged sets it again.
    	myLocation = null;
    }

	@Override
	public void onMapReady(GoogleMap _map) {
		map = _map;

    	MapHelper.zoomToUser(_map, context);
		
        map.getUiSettings().setZoomControlsEnabled(true);
        map.clear();
        permissionManager.requestPermission();
        
        switch (typeOfDestination) {              
            case SettingsActivity.DESTINATION_HOME: 
            case SettingsActivity.DESTINATION_WORK:
                loadSavedAddress(false, typeOfDestination);
            	break;
        	default:
                break;
        }
	}

	@Override
	public void onInfoWindowClick(Marker _marker) {
	}

	@Override
	public void onLocationChanged(Location _location) {
		myLocation = new LatLng(_location.getLatitude(), _location.getLongitude());
	}

	@Override
	public boolean onNavigationItemSelected(int _itemPosition, long _itemId) {
		return false;
	}

	@Override
	public void onMyLocationClick(@androidx.annotation.NonNull Location _loc) {
		
	}

	@Override
	public void onRequestPermissionsResult(int _requestCode, @androidx.annotation.NonNull String[] _permissions, @androidx.annotation.NonNull int[] _grantResults) {
		super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		// onStart and onMapReady both ask; the second, overlapping request comes back empty (a
		// cancellation, not a denial), so only answers with results are passed on.
		if (_grantResults.length > 0) {
			permissionManager.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		}
	}
}
