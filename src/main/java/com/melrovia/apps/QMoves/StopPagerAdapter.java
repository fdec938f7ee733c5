/*
 * Supplies the two tabs of a stop screen: real-time arrivals at position 0 and a map of the single
 * stop otherwise. getItem creates each page fragment with the current stop and line and puts the
 * transport type in its arguments bundle. Tab titles come from string resources and are
 * upper-cased in the default locale.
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

import java.util.ArrayList;
import java.util.Locale;

public class StopPagerAdapter extends FragmentPagerAdapter
{
    public static final int TAB_FREQUENCY = 0;
    public static final int TAB_STOP = 1;
    private Context context;
    private TransportMngFactory.TransportType transportType;
    private IStop stop;
    private ILine line;
    private Callback listener;

    public StopPagerAdapter(FragmentManager fm,
                            IStop _stop,
                            ILine _line,
                            Context _context,
                            Callback _callback)
    {
        super(fm);
        transportType = _line.getTransportType();
        context = _context;
        stop = _stop;
        line = _line;
        listener = _callback;
    }

    /**
     * Affects only fragments that getItem creates afterwards. Pages already built keep their data,
     * and transportType stays as the constructor set it.
     */
    public void setStopAndLine(IStop _stop,
                               ILine _line)
    {
        stop = _stop;
        line = _line;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment f;

        Bundle b;

        // Any position other than TAB_FREQUENCY, out-of-range ones included, gives the map page.
        if (position == TAB_FREQUENCY)
        {
            StopArrivalsFragment ls = new StopArrivalsFragment();

            ls.setStopAndLine(stop, line);
            ls.setListener(listener);

            f = ls;
        }
        else //(position == TAB_STOP)
        {
            StopMapFragment lm = new StopMapFragment();

            ArrayList<IStop> stopList = new ArrayList<>();
            stopList.add(stop);

            // The map fragment receives a one-element list holding only this stop and is told to
            // show it in stop mode.
            lm.setData(stopList, line);
            lm.setDisplayMode(StopMapFragment.DisplayMode.DISPLAY_STOP);

            f = lm;
        }

        /* Pass transport type to each fragment */
        b = new Bundle();
        // Both pages get the transport type under this key, as the enum's string form.
        b.putString("com.melrovia.apps.QMoves.LineListFragment.transportType",
                    transportType.toString());
        f.setArguments(b);

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        StringBuilder sb = new StringBuilder();
        Locale l = Locale.getDefault();

        switch (position)
        {
            case TAB_FREQUENCY:
            {
                sb.append(context.getString(R.string.tab_frequency));
            }
            break;
            case TAB_STOP:
            {
                sb.append(context.getString(R.string.tab_stop));
            }
            break;
            // Positions other than the two tabs get an empty title.
            default:
            {
                return ""; // Should not reach this code
            }
        }
        return sb.toString().toUpperCase(l);
    }

    @Override
    public int getCount()
    {
        // Must match the two tab constants, TAB_FREQUENCY and TAB_STOP.
        return 2;
    }
}
