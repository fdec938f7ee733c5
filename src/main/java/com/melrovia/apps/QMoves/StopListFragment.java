/*
 * Lists the stops of one line and opens a stop detail screen for the tapped stop. setData supplies
 * the stops and line that onCreateView and refreshStopList use to build the list. With no stops
 * the list is left as it is and a warning is logged.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.FileLogger;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;

import java.util.HashMap;
import java.util.List;

public class StopListFragment extends Fragment {
    /**
     * Set in the constructor to the runtime class name. Because it is static, all instances share
     * it.
     */
    private static String TAG = "";

    public final static int MODE_STOPS = 1;
    public final static int MODE_LINES = 2;

    private HashMap<String, String> stopNames;
    private List<IStop> stops = null;
    private ILine line;
    private Context context = null;
    private View rootView = null;
    private ArrayAdapter adapter;

    public StopListFragment() {
        TAG = this.getClass().getName();
        FileLogger.debug(TAG, "Constructor");
    }

    private void openStopDetail(int position) {
        Intent intent = new Intent(context, StopDetailActivity.class);
        // position indexes straight into stops, the same list given to the adapter, so the tapped
        // row and the opened stop agree.
        intent.putExtra("com.melrovia.apps.QMoves.StopNumber", stops.get(position).getCode());
        intent.putExtra("com.melrovia.apps.QMoves.linenumber", line.getLineId());
        intent.putExtra("com.melrovia.apps.QMoves.towards", line.isTowards());
        intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", line.getTransportType().toString());
        startActivity(intent);
    }

    private void setupStopList(final View _view) {
        // Returning early leaves whatever adapter the list already had untouched.
        if (stops == null || stops.isEmpty()) {
            FileLogger.warning(TAG, "setupStopListLayout: no stops provided");
            return;
        }

        ListView listView = _view.findViewById(R.id.stop_list);
        // A fresh adapter is built on each call, so refreshStopList picks up a list passed to
        // setData after the view was created.
        adapter = new StopListAdapter(context, R.layout.stop_list_item, stops, line.getLineId(), line.isTowards(), stopNames);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStopDetail(position);
            }
        });

        FileLogger.debug(TAG, "setupStopListLayout: stoplist displayed");
    }

    private void applyStyle(Context _context, View _view) {
        FontUtils.applyFonts(_context, _view);
    }

    public void refreshStopList() {
        setupStopList(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is kept rather than the activity, and it is later used to build
        // both the adapter and the detail intent.
        context = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_stop_list, container, false);

        setupStopList(rootView);
        applyStyle(this.context, rootView);

        return rootView;
    }

    public void setData(List<IStop> _stops, ILine _line) {
        stops = _stops;
        line = _line;
    }

}
