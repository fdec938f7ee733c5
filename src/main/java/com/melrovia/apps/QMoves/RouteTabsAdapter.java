package com.melrovia.apps.QMoves;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.map.SavedPlace;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Two fixed pages for one found route: the step-by-step list at position 0 and the route map at 1.
 * SearchResultActivity finds page 0 by the "android:switcher:" tag that FragmentPagerAdapter uses.
 */
public class RouteTabsAdapter extends FragmentPagerAdapter {

	private Context context;
	private MultiTransportRouteCalculator.RouteCombination route;
	private SavedPlace startAddress;
	private SavedPlace destinationAddress;
	private LatLng startPoint;
	private LatLng destinationPoint;

	/**
	 * Fragment destinations set
	 *
	 */
	public static final int PAGE_STEPS = 0;
	public static final int PAGE_MAP = 1;

	public RouteTabsAdapter(FragmentManager fm, Context appContext,
			MultiTransportRouteCalculator.RouteCombination route,
			SavedPlace startAddress, SavedPlace destinationAddress,
			LatLng startPoint, LatLng destinationPoint) {

		super(fm);
		this.context = appContext;
		this.route = route;
		this.startAddress = startAddress;
		this.destinationAddress = destinationAddress;
		this.startPoint = startPoint;
		this.destinationPoint = destinationPoint;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment activeFragment = null;

		switch (position){
		case PAGE_STEPS:
			StepByStepFragment stepsFragment = new StepByStepFragment();
			stepsFragment.setAddresses(this.startAddress, this.destinationAddress);
			stepsFragment.setSearchResult(this.route);
			activeFragment = stepsFragment;
			break;

		// Every position other than 0 gets the map.
		default:
			RouteMapFragment mapFragment = new RouteMapFragment();
			mapFragment.setRoute(this.startAddress, this.destinationAddress, this.startPoint, this.destinationPoint);
			mapFragment.setSearchResult(this.route);
			activeFragment = mapFragment;
			break;
		}

		return activeFragment;
	}

	/**
	 * Never null, since SearchResultActivity calls toString() on it for each page.
	 */
	@Override
	public CharSequence getPageTitle(int position) {

		Locale l = Locale.getDefault();

		switch (position) {

		case PAGE_STEPS:
			return this.context.getString(R.string.route_tab_steps).toUpperCase(l);
		case PAGE_MAP:
			return this.context.getString(R.string.route_tab_map).toUpperCase(l);
		}
		// Positions outside the two pages have an empty title.
		return "";
	}

	@Override
	public int getCount() {
		return 2;
	}
}
