/*
 * Shows one page of transport lines, either daytime or night, in a LineGridAdapter grid.
 * onCreateView reads the page kind and transport type from the arguments, then setupAdapter loads
 * only the towards-direction lines and keeps a full copy next to the adapter's working list.
 * onResult(String) refills the adapter from that full copy and removes items that don't match the
 * filter. onResult(int) turns a clicked index in the working list into a StopListActivity launch.
 * currentLines is the adapter's backing list, so click positions index the filtered items.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.FileLogger;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("rawtypes")
public class LineListFragment extends Fragment implements StringCallback, IntCallback {

	private static final String logTag = "LineListFragment";
	
	private final int lineType = 2;
	public static final String EXTRA_DAYTIME = "com.melrovia.apps.QMoves.LineListFragment.daytime";
	public static final String EXTRA_TRANSPORT_TYPE = "com.melrovia.apps.QMoves.LineListFragment.transportType";
	
	ArrayList<ILine> currentLines = null;
	ArrayList<ILine> daytimeLines;
	ArrayList<ILine> nightLines;
	
	private ListView listView;
	private boolean daytime;
	
	private TransportMngFactory.TransportType transportType;
	
	String filterText = "";
	WeakReference<Context> contextRef = null;
	LineGridAdapter daytimeAdapter = null;
	LineGridAdapter nightAdapter = null;
	
	/**
	 * Keeps only lines where isTowards is true, so each line appears once. If the activity's
	 * context has been released, an empty list is returned.
	 */
	private ArrayList<ILine> loadLines(int _lineType) {
		ArrayList<ILine> filteredLines = new ArrayList<ILine>();
		Context context = contextRef.get();
		if (context != null) {
			ITransportMng transportMng = TransportMngFactory.createTransportMng(transportType, context);
			List<ILine> fullLines = transportMng.getLines(false, _lineType);
			for (int i = 0; i < fullLines.size(); i++) {
				if (fullLines.get(i).isTowards()) {
					filteredLines.add(fullLines.get(i));
				}
			}
		}

		return filteredLines;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Context context = getActivity();
	    contextRef = new WeakReference<Context>(context);
	    View rootView;
	    // The arguments must have been set, as LineListPagerAdapter does. Without them this line
	    // throws.
	    daytime = getArguments().getBoolean(EXTRA_DAYTIME);
	    String stringTransportType = getArguments().getString(EXTRA_TRANSPORT_TYPE);
	    // If the type argument is missing, transportType stays null. Later toString and factory
	    // calls then depend on that null.
	    if (stringTransportType != null) {
	    	transportType = TransportMngFactory.TransportType.valueOf(stringTransportType);
	    }
	    
	    rootView = inflater.inflate(R.layout.fragment_line_list, container, false);
	    listView = rootView.findViewById(R.id.line_list_view);
		
		setupAdapter(listView, daytime);
	    
	    return rootView;
	}
	
	private void setupAdapter(ListView _list, boolean _daylines) {

		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		
		LineGridAdapter listAdapter;
		
		ITransportMng transportMng = TransportMngFactory.createTransportMng(transportType, context);	
		// A night page for a transport without real time gets no adapter. A later filter request
		// then logs an error and does nothing.
		if (!_daylines && !transportMng.hasRealTime()) {
			return;
		}
		
		if (_daylines) {
			daytimeLines = loadLines(transportMng.getLineListResourceId(false));
			// A copy, so removing items while filtering never shrinks daytimeLines, which
			// refreshAdapter uses to restore the list.
			currentLines = new ArrayList(daytimeLines);
		}
		else {
			nightLines = loadLines(transportMng.getLineListResourceId(true));
			currentLines = new ArrayList(nightLines);
		}
		
		listAdapter = new LineGridAdapter(context, R.layout.line_grid_row, currentLines, false, this);
		
		if (_daylines) {
			daytimeAdapter = listAdapter;
		}
		else {
			nightAdapter = listAdapter;
		}
		_list.setAdapter(listAdapter);
	}
	
	/**
	 * Puts back every line from the full list and drops the highlight before any new filter is
	 * applied. An empty filter therefore leaves the full, unhighlighted list.
	 */
	private void refreshAdapter(LineGridAdapter _listAdapter, ArrayList<ILine> _list) {
		
		_listAdapter.clear();
		_listAdapter.clearHighlight();
		Iterator iter = _list.iterator();
		while (iter.hasNext()) {
			_listAdapter.add( (ILine) iter.next());
		}
	}
	
	private void applyFilter(LineGridAdapter _listAdapter, ArrayList<ILine> _list, String _filterText) {

		if (_filterText.length() > 0) {
			_listAdapter.setHighlight(_filterText);
			for (int idx = 0; idx < _list.size(); idx++) {
				ILine lineItem = _list.get(idx);
 
				// Pattern.quote makes characters like "." or "+" match literally, and (?i) ignores
				// case. A line stays if either its name or its number contains the text, so filter
				// "n1" keeps number "N12". The loop walks the full list, not the adapter, so
				// removing from the adapter does not skip items.
				if (lineItem != null && !lineItem.getName().matches("(?i).*" + Pattern.quote(_filterText) + ".*") && !lineItem.getNumber().matches("(?i).*" + Pattern.quote(_filterText) + ".*")) {
					_listAdapter.remove(lineItem);
				}
			}
		}
	
	}
	
	@Override
	public void onResult(String _textFilter) {

		LineGridAdapter currentAdapter;
		ArrayList<ILine> currentList;
		
		currentAdapter = daytime ? daytimeAdapter : nightAdapter;
		currentList = daytime ? daytimeLines : nightLines;
		
		if (currentAdapter == null || currentList == null) {
			FileLogger.error(logTag, "filterList: Aborting because AdapterList or list is null");
			return;
		}
		
		refreshAdapter(currentAdapter, currentList);
		applyFilter(currentAdapter, currentList, _textFilter);		
	}

	@Override
	public void onResult(int _position) {

		// _position is an item index from LineGridAdapter, so it indexes the filtered currentLines
		// and not the full list.
		ILine line = currentLines.get(_position);
		// The line number must parse as an int, or parseInt throws a NumberFormatException.
		openStopList(Integer.parseInt(line.getNumber()), true, line.getName());
	}
	
	
	public void openStopList(int lineNum, boolean towards, String lineName) {

		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, StopListActivity.class);
		intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.linename", lineNum);
		intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.towards", true);
		intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.linenumber", lineName);
		// transportType must be non-null here.
		intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.transporttype", transportType.toString());
		context.startActivity(intent);
	}
}
