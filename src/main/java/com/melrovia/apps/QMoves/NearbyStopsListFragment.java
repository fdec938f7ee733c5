package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.arrivals.Arrival;
import app.arrivals.ArrivalsListener;
import app.arrivals.ArrivalsTask;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nearby stops list of the start screen: the StopsAdapter header rows followed by one row per
 * stop. setStops must be called before the view is created. Bus stops get their next arrival from
 * one ArrivalsTask per distinct stop code.
 */
public class NearbyStopsListFragment extends Fragment implements ArrivalsListener {

    private ArrayList<StopLineEntry> stops = null;
    private boolean listAnimation = true;
    private StopsAdapter adapter = null;
    private View rootView = null;

    public void setStops(ArrayList<StopLineEntry> _stops) {
        stops = _stops;
    }

    public void setListAnimation(boolean _animation) {
        listAnimation = _animation;
    }

    /**
     * Sends the standard StopDetailActivity extras. An entry without a line takes the first line
     * grouped under its stop, as NearbyStopsMapFragment does; with none found the click is
     * ignored, like a marker without a line.
     */
    private void openStopDetail(StopLineEntry _entry) {
        ILine line = _entry.line;
        if (line == null) {
            ITransportMng transport = TransportMngFactory.createTransportMng(_entry.stop.getTransportType(), getActivity().getApplicationContext());
            ArrayList<IStop> stopTmp = new ArrayList<IStop>();
            stopTmp.add(_entry.stop);
            Map<String, List<ILine>> linesMap = transport.groupLinesByStop(stopTmp, false);
            if (linesMap != null) {
                List<ILine> lines = linesMap.get(_entry.stop.getCode());
                if (lines != null && lines.size() > 0) {
                    line = lines.get(0);
                }
            }
        }
        if (line == null) return;

        Intent intent = new Intent(getActivity(), StopDetailActivity.class);
        intent.putExtra("com.melrovia.apps.QMoves.StopNumber", _entry.stop.getCode());
        intent.putExtra("com.melrovia.apps.QMoves.linenumber", line.getLineId());
        intent.putExtra("com.melrovia.apps.QMoves.towards", line.isTowards());
        intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", _entry.stop.getTransportType().toString());
        startActivity(intent);
    }

    /**
     * A stop code shared by several entries is fetched once. Results come back on the UI thread
     * (ArrivalsTask.onPostExecute).
     */
    private void fetchArrivals(Context _context) {
        ArrayList<String> stopCodes = new ArrayList<String>();
        for (StopLineEntry entry : stops) {
            if (entry.stop.getTransportType() != TransportMngFactory.TransportType.BUS) continue;
            String code = entry.stop.getCode();
            if (!stopCodes.contains(code)) {
                stopCodes.add(code);
                new ArrivalsTask(this, _context).fetchArrivals(code);
            }
        }
    }

    /**
     * Every bus entry of the stop gets the minutes of the first arrival of its line (by short
     * name, ignoring case; negative times skipped, as FavoritesActivity does), or of the stop's
     * first arrival when the entry has no line.
     */
    @Override
    public void onArrivalsResult(List<Arrival> _arrivals, ArrivalsResult _result, String _stopCode) {
        for (StopLineEntry entry : stops) {
            if (entry.stop.getTransportType() != TransportMngFactory.TransportType.BUS
                    || !_stopCode.equalsIgnoreCase(entry.stop.getCode())) continue;
            Arrival found = null;
            if (_result == ArrivalsResult.OK && _arrivals != null) {
                for (Arrival arrival : _arrivals) {
                    if (arrival.getArrivalSeconds() >= 0
                            && (entry.line == null || arrival.getLineCode().equalsIgnoreCase(entry.line.getShortName()))) {
                        found = arrival;
                        break;
                    }
                }
            }
            if (found != null) {
                entry.arrivalMinutes = found.getArrivalMinutes();
            }
            entry.realTimeAvailable = (found != null);
            entry.loaded = true;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby_stops_list, container, false);

        // The adapter needs the StartActivity itself: its banner button casts the context.
        ListView listView = rootView.findViewById(R.id.nearby_stop_list);
        adapter = new StopsAdapter(getActivity(), R.layout.row_stop, stops, listAnimation);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= StopsAdapter.HEADER_COUNT) {
                    openStopDetail(stops.get(position - StopsAdapter.HEADER_COUNT));
                }
            }
        });

        FontUtils.applyFonts(getActivity(), rootView);
        fetchArrivals(getActivity().getApplicationContext());

        return rootView;
    }

}
