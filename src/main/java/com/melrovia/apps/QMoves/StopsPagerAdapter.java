/*
 * Supplies the two tabs of a pager: a list of nearby stops and a map of them, both built from the
 * same entry list. The map fragment also gets the search radius from StartActivity and the current
 * location, which it needs before its map loads. Tab titles are the tab strings upper-cased for
 * the default locale.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

public class StopsPagerAdapter extends FragmentPagerAdapter {
	public static final int TAB_LIST = 0;
	public static final int TAB_MAP = 1;
	
	private Context context = null;
	private ArrayList<StopLineEntry> stopsAround = null;
	private LatLng currentLocation = null;

	public StopsPagerAdapter(FragmentManager fm,
			ArrayList<StopLineEntry> stopsAroundList, final LatLng currentLocation, Context context) {
		
		super(fm);
		this.context = context;
		this.stopsAround = stopsAroundList;
		this.currentLocation = currentLocation;
		
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		NearbyStopsListFragment listFragment;
		NearbyStopsMapFragment mapFragment;
		
		// getCount returns 2, so only positions 0 and 1 are requested. Any other position would
		// yield null.
		if (position == TAB_LIST) {
			listFragment = new NearbyStopsListFragment();
			listFragment.setStops(stopsAround);
			fragment = listFragment;

		} else if (position == TAB_MAP) {
			mapFragment = new NearbyStopsMapFragment();
			mapFragment.setStopsAround(stopsAround, StartActivity.SEARCH_RADIUS_METERS);
			mapFragment.setCurrentLocation(currentLocation);
			fragment = mapFragment;
			
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = null;
		Locale l = Locale.getDefault();
		
		// Positions other than the two tabs get a null title.
		if (position == TAB_LIST)
			title = context.getString(R.string.tab_list).toUpperCase(l);
		else if (position == TAB_MAP)
			title = context.getString(R.string.tab_map).toUpperCase(l);
		return title;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
