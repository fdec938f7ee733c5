/*
 * Shows the steps of one route combination as a list and can render them as share text.
 * setSearchResult and setAddresses must be called before onCreateView, because that method builds
 * a RouteStepList from the stored result and names. It then binds the steps to the list view.
 * buildShareText reads the steps built at that point and returns an empty string until they exist.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.FileLogger;
import app.common.FontUtils;
import app.map.SavedPlace;

import java.util.ArrayList;

public class StepByStepFragment extends Fragment {
	private static String logTag = "";
	private View rootView;
	private Context context;
	private MultiTransportRouteCalculator.RouteCombination searchResult;
	
	private String startAddress;

	private String destinationAddress;
	
	private ArrayList<RouteStepList.Step> steps;

	/**
	 * Only the place names are kept. A call made after onCreateView changes the header of the
	 * share text, but not the step list that was already built.
	 */
	public void setAddresses(SavedPlace _startPoint, SavedPlace _destinationPoint){
		this.startAddress = _startPoint.getName();
		this.destinationAddress = _destinationPoint.getName();
	}

	public StepByStepFragment() {
		this.rootView = null;
		this.context = null;
		logTag = this.getClass().getName();
		// Empty names stay in place until setAddresses is called, and any step list or share text
		// built before that uses them.
		this.startAddress = "";
		this.destinationAddress = "";
		this.steps = null;		
	}
	/** Sets the MultiTransportRouteCalculator.RouteCombination object to display. */
	public void setSearchResult(MultiTransportRouteCalculator.RouteCombination _searchResult) {
		this.searchResult = _searchResult;		
	}
	private boolean setupStepByStepLayout(View _rootView, MultiTransportRouteCalculator.RouteCombination _searchResult){
		FileLogger.debug(logTag, "setupStepByStepLayout: Calculating step by step");
		RouteStepList stepList = new RouteStepList(_searchResult, this.startAddress, this.destinationAddress);
		steps = stepList.getSteps();
		// With no steps, the list view gets no adapter. onCreateView does not check the false
		// result.
		if(steps.isEmpty()){
			return false;
		}
		StepListAdapter stepsAdapter = new StepListAdapter(this.context, R.layout.stepItem, steps);
		// The list view of the fragment displays the steps
		ListView stepListView = _rootView.findViewById(R.id.stepList);
		stepListView.setAdapter(stepsAdapter);
		return true;
	}
	
	private void styleView(Context _context, View _rootView){
		FontUtils.applyFonts(_context, _rootView);
	}
	
	public String buildShareText(){
		// steps stays null until onCreateView has run setupStepByStepLayout.
		if(steps == null){
			return "";
		}
		String body = getString(R.string.shareHeader) + "\n"
				+ getString(R.string.shareStartLabel) + "\n"
				+ startAddress + "\n"
				+ getString(R.string.shareDestinationLabel) + "\n"
				+ destinationAddress + "\n\n";
		// Steps are numbered from zero, so three steps give the lines "0. ", "1. " and "2. ", each
		// followed by describeStep for that index.
		for (int i = 0; i < steps.size(); i++) {
			body = body + "\n" + Integer.toString(i) + ". " + RouteStepList.describeStep(this.context, steps, i);
		}
		body = body + "\n\n";
		body = body + "\n" + getString(R.string.shareLinkLabel);
		// The configured store link is appended right after the link label, with no separator.
		body = body + com.melrovia.apps.QMoves.config.AppConfigReader.getConfigValue(this.context, com.melrovia.apps.QMoves.config.AppConfigReader.googlePlayUrl);
		body = body + "\n\n\n"
				+ getString(R.string.shareClosing);
		return body;
	}
	 @Override
    public View onCreateView(LayoutInflater inflater,
             ViewGroup container, Bundle savedInstanceState) {
		FileLogger.debug(logTag, "Creating view");
        // Inflate the layout of the fragment 
    	this.context = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragmentStepByStep, container, false);
        setupStepByStepLayout(rootView, this.searchResult);
        styleView(context, rootView);
        return rootView;
     }
}
