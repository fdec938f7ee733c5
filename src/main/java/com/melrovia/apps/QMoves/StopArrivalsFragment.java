/*
 * Lists the lines serving one stop, each with the soonest real-time arrival. The owner calls
 * setStopAndLine before the view exists. onCreateView inflates the layout and calls loadArrivals,
 * which clears old arrivals, shows the list with the progress indicator still visible and starts
 * an ArrivalsTask for the stop code. The task answers through onArrivalsResult, which keeps the
 * new arrivals on success, rebuilds the list with the indicator hidden and then runs the optional
 * callback. The line list is fetched once from the transport manager and reused by every later
 * rebuild.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.LineTransferInfo;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.arrivals.Arrival;
import app.arrivals.ArrivalsListener;
import app.arrivals.ArrivalsTask;
import app.common.FontUtils;

public class StopArrivalsFragment extends Fragment implements ArrivalsListener
{
    private static final String TAG = "StopDetailFragmentTransferList";

    /**
     * Null until the first populateList. After that it holds the stop's lines with the selected
     * line at index 0, and it is not reloaded.
     */
    private List<ILine> busList = null;
    private View view = null;
    private TransportMngFactory.TransportType transportType = null;
    private IStop stop;
    private ILine line;

    /**
     * Latest successful arrivals for the stop. It is emptied at the start of each load so rows
     * show no stale times while the request runs.
     */
    List<Arrival> arrivals = new ArrayList<>();
    private Callback listener = null;

    private void refreshList(View _view)
    {
        populateList(_view, true, true);
    }

    /**
     * Only _params[0], the stop code, is read. Picks the smallest non-negative arrival time among
     * arrivals that match both the stop code and the line's short name, case-insensitively, and
     * converts it to whole minutes by integer division. Example: matches at 400 s and 150 s give
     * 150 s, stored as 2 with real time on. With no match the time is -1 and real time is off.
     */
    private LineTransferInfo computeTransferInfo(ILine _bus,
                                                 String... _params)
    {
        final LineTransferInfo tInfo;
        String __stopCode, __shortname;
        int nextBusTime = -1;
        tInfo = new LineTransferInfo();
        __stopCode = _params[0];

        if ( arrivals != null && !arrivals.isEmpty() )
        {
            /* Find the earliest arrival of this line at the stop */
            for ( Arrival a : arrivals )
            {
                __shortname = _bus.getShortName();
                if ( a.getStopCode().equalsIgnoreCase( __stopCode )
                        && a.getLineCode().equalsIgnoreCase( __shortname ) )
                {
                    if ( a.getArrivalSeconds() >= 0 )
                    {
                        if ( nextBusTime == -1 )
                        {
                            nextBusTime = a.getArrivalSeconds();
                        }
                        else
                        {
                            if ( a.getArrivalSeconds() < nextBusTime )
                            {
                                nextBusTime = a.getArrivalSeconds();
                            }
                        }

                    }
                }
            }

            if ( nextBusTime > -1 )
            {
                tInfo.setRealTime(true);
                nextBusTime = nextBusTime / 60;
            }
        }

        if (nextBusTime == -1)
        {
            tInfo.setRealTime(false);
        }

        tInfo.setNextBusTime(nextBusTime);
        return tInfo;
    }

    private List<LineTransferInfo> buildTransferInfos(List<ILine> _busList,
                                                      String _stopCode)
    {
        ArrayList<LineTransferInfo> tInfos = new ArrayList<>();
        LineTransferInfo __tInfo;

        for (ILine b : _busList)
        {
            __tInfo = computeTransferInfo(b, _stopCode);
            tInfos.add(__tInfo);
        }

        return tInfos;
    }

    private void notifyListener()
    {
        if ( listener != null )
        {
            listener.run();
        }
    }

    /**
     * Returns without changes when no stop is set. setNextBusInfo decides whether per-line arrival
     * info is computed; hideProgressBar is passed through to the adapter.
     */
    private void populateList(View view,
                              boolean setNextBusInfo,
                              boolean hideProgressBar)
    {
        if(stop == null)
        {
            return;
        }

        List<LineTransferInfo> transfers = new ArrayList<>();

        if ( busList == null )
        {
            ITransportMng mng = TransportMngFactory.createTransportMng(transportType,
                                                                       getContext());
            ArrayList<IStop> arrivalsStopsList = new ArrayList<>();
            arrivalsStopsList.add(stop);
            // groupLinesByStop receives only this stop, so any key found is this stop's code. When
            // the code is not a key, map.get gives null and the selected line is not prepended.
            Map<String, List<ILine>> map = mng.groupLinesByStop(arrivalsStopsList, true);

            if (map.isEmpty())
            {
                busList = new ArrayList<>();
            }
            else
            {
                busList = map.get(stop.getCode());
            }

            if ((line != null) && (busList != null))
            {
                // Puts the line this screen was opened for at the top of the list.
                busList.add(0, line);
            }
        }

        if ( setNextBusInfo )
        {
            transfers = buildTransferInfos(busList, stop.getCode());
        }

        ListView lv = view.findViewById(R.id.line_list);
        LineListAdapter lineListArrayAdapter =
                new LineListAdapter(getContext(),
                                    R.layout.line_list_item,
                                    busList,
                                    transfers,
                                    true,
                                    setNextBusInfo,
                                    hideProgressBar);
        lv.setAdapter(lineListArrayAdapter);
    }

    /**
     * The view must already be inflated, because populateList looks up the list in it. The stop
     * must be set, because its code is read for the request.
     */
    private void loadArrivals(View view)
    {
        if ( arrivals != null )
        {
            arrivals.clear();
        }

        populateList(view, true, false);

        ArrivalsTask task = new ArrivalsTask(this, getContext());
        task.fetchArrivals( stop.getCode() );
    }

    private void applyFonts(Context _context, View _view)
    {
        FontUtils.applyFont(_context, _view);
    }

    @Override
    public void onArrivalsResult( List<Arrival> _arrivals,
                                  ArrivalsResult _result,
                                  String _stop)
    {
        // On failure or an empty answer, arrivals keeps what it held, which after loadArrivals is
        // an empty list, so no row shows a real-time value. The indicator is hidden in both cases.
        if ( _arrivals != null && !_arrivals.isEmpty() && _result == ArrivalsResult.OK)
        {
            arrivals = _arrivals;
            refreshList(view);
        }
        else
        {
            populateList(view, true, true);
        }

        // The callback runs after every answer, whether it succeeded or not.
        notifyListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_stop_arrivals, container, false);
        applyFonts(getContext(), view);

        loadArrivals(view);

        return view;
    }

    /**
     * Starts a new load at once, so it may only be called after onCreateView has set view.
     */
    public void setListenerAndLoad(Callback _listener)
    {
        listener = _listener;
        loadArrivals(view);
    }

    public void setListener(Callback _listener)
    {
        listener = _listener;
    }

    /**
     * The transport type is taken from the line, so _line must not be null.
     */
    public void setStopAndLine(IStop _stops, ILine _line)
    {
        stop = _stops;
        line = _line;
        transportType = _line.getTransportType();
    }
}
