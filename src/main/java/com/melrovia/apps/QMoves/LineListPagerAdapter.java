/*
 * Supplies the line-list pager with one or two LineListFragment pages, daytime at index 0 and
 * night at index 1. The night page exists only when the constructor is told there are night lines.
 * Each page is a new fragment whose arguments carry the page kind and the transport type name.
 * LineListFragment reads these arguments back in onCreateView.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.Locale;

public class LineListPagerAdapter extends FragmentPagerAdapter {
 
	public static final int PAGE_DAYTIME = 0;
	public static final int PAGE_NIGHTTIME = 1;

    private boolean hasNightLines = false;
    
    private TransportMngFactory.TransportType transportType;
    
    private Context context;
	
	public LineListPagerAdapter(FragmentManager fm, TransportMngFactory.TransportType _transportType, Context _context, boolean _hasNightLines) {
        super(fm);
        transportType = _transportType;
        context = _context;
        hasNightLines = _hasNightLines;
    }
 
    @Override
    public int getCount() {
        return hasNightLines ? 2 : 1;
    }
 
    /**
     * The fragment manager calls this only when no fragment exists yet for the position. Any
     * position other than 0 gets a night page.
     */
    @Override
    public Fragment getItem(int position) {
    	
    	Fragment fragment = new LineListFragment();
        Bundle args = new Bundle();
        
        args.putBoolean(LineListFragment.EXTRA_DAYTIME, position == PAGE_DAYTIME);
        // The type is passed by name so the fragment can rebuild it with valueOf. A null transport
        // type would throw here.
        args.putString(LineListFragment.EXTRA_TRANSPORT_TYPE, transportType.toString());
        fragment.setArguments(args);
        
        return fragment;
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        switch (position) {
        case PAGE_DAYTIME:
            return context.getString(R.string.tab_day_lines).toUpperCase(l);
        case PAGE_NIGHTTIME:
            return context.getString(R.string.tab_night_lines).toUpperCase(l);
        }
        // Positions other than the two defined pages have no title.
        return null;
    }
}
