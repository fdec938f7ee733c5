package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.FileLogger;
import app.map.MapDrawer;
import app.map.MapHelper;
import app.map.MarkerInfoAdapter;
import app.map.SavedPlace;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.HashMap;
import java.util.List;

/**
 * Map of one route combination. setRoute and setSearchResult must be called before the map becomes
 * ready, because onMapReady draws from startPoint, destinationPoint, searchResult and both addresses
 * straight away.
 */
public class RouteMapFragment extends Fragment
        implements
        com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
        ActionBar.OnNavigationListener,
		com.google.android.gms.maps.OnMapReadyCallback,
        com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener,
		com.google.android.gms.maps.GoogleMap.OnMyLocationClickListener
		{
	public static final int ZOOM_FAR = 12;
	public static final int ZOOM_CLOSE = 14;

	/**
	 * Static, so every instance overwrites it in the constructor with the same class name.
	 */
	private static String logTag = "";
	
	private MultiTransportRouteCalculator.RouteCombination searchResult;
	private com.google.android.gms.maps.GoogleMap map;
	private LatLng startPoint;
	private LatLng destinationPoint;
	private SavedPlace startAddress;
	private SavedPlace destinationAddress;
	private View rootView;
	private Context context;
	private Activity activity;
	private HashMap<String, com.google.android.gms.maps.model.Marker> markers = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so refreshTask runs on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public RouteMapFragment() {
		this.rootView = null;
		this.context = null;
		this.activity = null;
		logTag = this.getClass().getName();
		FileLogger.debug(logTag, "Constructor");

	}
	
	/**
	 * Open an activity that shows the detail of the stopcode provided as parameter.
	 */
	private void openStopDetail(int _lineNumber, String _stopCode, boolean _towards, TransportMngFactory.TransportType _type){
		// Create the intent that will open the Stop Detail
		Intent intent = new Intent(this.getActivity(), StopDetailActivity.class);
		// Tell this intent which stop has to be processed
		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", _stopCode);
		intent.putExtra("com.melrovia.apps.QMoves.linenumber", _lineNumber);
		intent.putExtra("com.melrovia.apps.QMoves.towards", _towards);
		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", _type.toString());
		// Open the Stop Detail activity (intent)
		startActivity(intent);
	}
	
	/**
	 * Draws the given route on the map: the start and destination markers, the line
	 * segments with their stops (one segment, or two when the user has to transfer),
	 * the info window adapter, and centers the camera on the first stop.
	 * @param _start
	 * @param _end
	 * @param combination
	 */
	private void showRouteOnMap(LatLng _start, LatLng _end, MultiTransportRouteCalculator.RouteCombination combination){
		FileLogger.debug(logTag, "ShowSearchResultInMap: Displaying the given route");
		// Draw the marker in the starting point
		MapDrawer.paintSearchMarker(context, map, true, _start, startAddress.getAddress());
		// Draw the marker in the destination point
		MapDrawer.paintSearchMarker(context, map, false, _end, destinationAddress.getAddress());
		// Favorites are loaded before markFavoriteStops is called on either segment below.
		FavoritesManager mgr = new FavoritesManager(context);
		mgr.load(false);
		// List of stops that are involved
		List<IStop> stops;
		// Depending on whether is a one transport or combined transport, we will draw one or two lines
		if(combination.kind == 0){
			MultiTransportRouteCalculator.StopLine stopLine = combination.startLine;
			// Here we're getting all the stops between start and destination
			stops = MapDrawer.getStopsBetween(stopLine.line, stopLine.stop, combination.destLine.stop);
			// Mark favorites
			mgr.markFavoriteStops(combination.startLine.line.getStops());
			// Draw the line from the origin to the destination (stops, line segment and markers)
			markers = MapDrawer.drawLine(context, map, combination.startLine.line, combination.startLine.stop, combination.destLine.stop);
		} else { // combined transport (user should transfer)
			// Mark favorites
			mgr.markFavoriteStops(combination.startLine.line.getStops());
			mgr.markFavoriteStops(combination.destLine.line.getStops());
			// Draw the line from the origin to the transfer point (stops, line segment and markers)
			markers = MapDrawer.drawLine(context, map, combination.startLine.line, combination.startLine.stop, combination.transfer.fromStop);
			// Draw the same from the transfer point to the destination point (stops, line segment and markers)
			HashMap<String, com.google.android.gms.maps.model.Marker>  markers2 = MapDrawer.drawLine(context, map, combination.destLine.line, combination.transfer.toStop, combination.destLine.stop);
			// On a key present in both segments, the marker from the destination segment replaces
			// the first one.
			markers.putAll(markers2);

			// Now we need to get all the stops of both segments
			stops = MapDrawer.getStopsBetween(combination.startLine.line, combination.startLine.stop, combination.transfer.fromStop);
			// Appends to the list returned for the first segment, so getStopsBetween must return a
			// modifiable list.
			stops.addAll(MapDrawer.getStopsBetween(combination.destLine.line, combination.transfer.toStop, combination.destLine.stop));
		}
		// Custom adapter to display stop names in a pop up window
		LayoutInflater li = getActivity().getLayoutInflater();
		map.setInfoWindowAdapter(new MarkerInfoAdapter(li, stops, context, false));
		// Info window clicks open the stop detail / streetview
		map.setOnInfoWindowClickListener(this);
		// Center the camera on the first stop of the route
		LatLng center = new LatLng( combination.startLine.stop.getLatitude().floatValue(),
				combination.startLine.stop.getLongitude().floatValue());
		CameraPosition cameraPosition = new CameraPosition.Builder().target(center).zoom(16).bearing(0).tilt(60).build();
		map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
		// Two seconds after the camera move, updateZoom applies ZOOM_CLOSE or ZOOM_FAR.
		handler.postDelayed(refreshTask, 2000);
	}
	
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			updateZoom();
		}
	};
	
	/**
	 * ZOOM_CLOSE (14) only when both ends are urban. A single non-urban end gives ZOOM_FAR (12).
	 * Needs setRoute to have been called.
	 */
	private void updateZoom(){
		MapHelper.setZoom(
			(this.startAddress.isUrban() && this.destinationAddress.isUrban())
			? ZOOM_CLOSE
			: ZOOM_FAR,
			map);
	}

	/**
	 * A marker whose data parses as a stop opens the stop detail. Any other marker opens street
	 * view at the marker's position. Uses the activity captured in onCreateView.
	 */
	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		MarkerInfoAdapter.StopMarkerData markerData = MarkerInfoAdapter.parseMarker(marker.getTitle());
		if(markerData != null){
			openStopDetail(markerData.stopId, markerData.stopCode, markerData.selected, markerData.transportType);
		} else { // Not a stop marker, open street view
			MapHelper.openStreetView(this.activity, marker.getPosition().latitude, marker.getPosition().longitude);
		}
	}
    /**
     * The map fragment is kept by the child fragment manager, so it is created and added only when
     * none exists yet. The callback is registered in both cases, so onMapReady runs again for a recreated
     * view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFragment);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapFragment, fragment).commit();
        }

        fragment.getMapAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
             ViewGroup container, Bundle savedInstanceState) {
    	FileLogger.debug(logTag, "onCreateView");
        // Inflate the layout of the fragment
    	this.context = getActivity().getApplicationContext();
    	this.activity = getActivity();
        rootView = inflater.inflate(R.layout.fragmentRouteMap, container, false);
        return rootView;
    }
    
    /**
     * Remember where do we have to set the markers
     * @param _startPoint
     * @param _destinationPoint
     */
    public void setRoute(SavedPlace _startPointAddress, SavedPlace _destinationPointAddress, LatLng _startPoint, LatLng _destinationPoint){
    	this.startPoint = _startPoint;
    	this.destinationPoint = _destinationPoint;
    	this.startAddress = _startPointAddress;
    	this.destinationAddress = _destinationPointAddress;
    }
    
    public void setSearchResult(MultiTransportRouteCalculator.RouteCombination _searchResult){
    	this.searchResult = _searchResult;
    }

	@Override
	public boolean onMyLocationButtonClick() {
		return false;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public void onMyLocationClick(@androidx.annotation.NonNull Location location) {
		
	}

	/**
	 * The map must be stored before showRouteOnMap, which draws on it and registers this fragment
	 * for marker events.
	 */
	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		map = googleMap;
        MapHelper.zoomToUser(googleMap, context);
        showRouteOnMap(startPoint, destinationPoint, searchResult);
	    map.getUiSettings().setCompassEnabled(false);
	    rootView.findViewById(R.id.mapControls);
	}
	
}
