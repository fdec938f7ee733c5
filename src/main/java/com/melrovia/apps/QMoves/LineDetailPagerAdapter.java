/*
 * Supplies a two-page pager for one line's detail: page 0 is a stop list, and every other position
 * is a map in line display mode. Both fragments get the same stops and line. Each fragment also
 * gets a Bundle holding the transport type name, which is read once from the line at construction.
 * updateData swaps the stops and line used by fragments created afterwards, while fragments
 * already built keep the data they were given.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.List;
import java.util.Locale;

public class LineDetailPagerAdapter extends FragmentPagerAdapter{

	private List<IStop> stops;
	private ILine line;
	private StopListFragment stopListFragment;
	private StopMapFragment stopMapFragment;
	private Context context;
	private TransportMngFactory.TransportType transportType;

	/** 
	 * Fragment destinations set
	 * 
	 */
	public static final int PAGE_STOP_LIST = 0;
	public static final int PAGE_STOP_MAP = 1;

	public LineDetailPagerAdapter(FragmentManager fm, 
			List<IStop> stops, ILine line, Context context) {

		super(fm);
		//Get transport type
		this.transportType = line.getTransportType();
		this.context = context;

		this.stops = stops;
		this.line = line;
	}

	/**
	 * Touches no existing fragment; only later getItem calls see the new stops and line.
	 */
	public void updateData(List<IStop> stops, ILine line){

		this.stops= stops;
		this.line = line;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment activeFragment = null;

		// Any position other than PAGE_STOP_LIST falls to the map page; with getCount at 2, that
		// is position 1.
		switch (position){
		case PAGE_STOP_LIST:
			//Fill the destination with selected line
			stopListFragment = new StopListFragment();
			stopListFragment.setData(this.stops, this.line);
			activeFragment = stopListFragment;
			break;

		default:
			stopMapFragment = new StopMapFragment();
			stopMapFragment.setData(this.stops, this.line);
			stopMapFragment.setDisplayMode(StopMapFragment.DisplayMode.DISPLAY_LINE);
			activeFragment = stopMapFragment;
			break;
		}

		Bundle data = new Bundle();
		data.putString("com.melrovia.apps.QMoves.LineListFragment.transportType", this.transportType.toString());
		activeFragment.setArguments(data);
		return activeFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		Locale l = Locale.getDefault();

		// Titles are the string resources upper-cased in the default locale; any position other
		// than the two pages gets null.
		switch (position) {

		case PAGE_STOP_LIST:
			return this.context.getString(R.string.stopListTitle).toUpperCase(l);
		case PAGE_STOP_MAP:
			return this.context.getString(R.string.stopMapTitle).toUpperCase(l);
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
