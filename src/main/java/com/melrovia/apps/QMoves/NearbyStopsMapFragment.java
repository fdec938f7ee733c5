/*
 * Shows nearby stops on a Google map. The caller hands in the stop entries, search radius and
 * centre before the fragment is displayed. onActivityCreated attaches a child map fragment and
 * creates the permission manager. onMapReady then centres the camera, asks for location
 * permission, reveals the map layout and draws one marker per stop plus the search circle. Tapping
 * a marker's info window parses the marker title and opens the stop detail screen, and a denied
 * permission shows a finishing dialog.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import app.map.MapDrawer;
import app.map.MapHelper;
import app.map.MarkerInfoAdapter;
import app.map.PermissionHelper;
import app.location.LocationPermissionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyStopsMapFragment extends Fragment implements 
											GoogleMap.OnInfoWindowClickListener,
											ActionBar.OnNavigationListener,
											OnMapReadyCallback,
											GoogleMap.OnMyLocationButtonClickListener,
											GoogleMap.OnMyLocationClickListener,
											LocationPermissionManager.PermissionCallback {
	
	/**
	 * Set only in onMapReady, so it stays null until the map has loaded.
	 */
	private GoogleMap map;
	/**
	 * Shared with the list tab. drawStops iterates it without a null check, so setStopsAround must
	 * be called before the map becomes ready.
	 */
	private ArrayList<StopLineEntry> stopsAround = null;
	private View rootView = null;
	private LatLng currentLocation;
	/**
	 * Radius, in metres, of the circle drawn around currentLocation.
	 */
	private float radiusMeters;
	/**
	 * Application context taken in onCreateView and used for transport managers, the map helper
	 * and the marker adapter.
	 */
	private Context appContext = null;
	private LocationPermissionManager permissionManager;
	
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_stops_map, container, false);
        appContext = getActivity().getApplicationContext();
        return rootView;
    }

	private void showMapLayout() {

		View mapLayout = rootView.findViewById(R.id.map_layout);
		mapLayout.setVisibility(View.VISIBLE);

	}
	
	private void hideProgress() {

		View progressBar = rootView.findViewById(R.id.map_progress);
		progressBar.setVisibility(View.GONE);

	}
	
	/**
	 * Adds each entry's stop to the list given to the info window adapter and places one marker
	 * for it. The marker is coloured by the entry's own line or, when it has none, by the first
	 * line that the stop's transport manager groups under the stop code. After the loop it draws
	 * the radius circle and installs the info window adapter and click listener.
	 */
	private void drawStops() {
		
		ArrayList<IStop> stops = new ArrayList<IStop>();
		ILine categoryLine = null;
		
		for (StopLineEntry stopLine : stopsAround) {
			// Reset on each pass so that a stop with no lines gets a null category line instead of
			// the previous stop's line.
			categoryLine = null;
			stops.add(stopLine.stop);
			if (stopLine.line != null) {
				categoryLine = stopLine.line;
			} else {
				ITransportMng transport = TransportMngFactory.createTransportMng(stopLine.stop.getTransportType(), appContext);
				ArrayList<IStop> stopTmp = new ArrayList<IStop>();
				stopTmp.add(stopLine.stop);
				// Grouping a one-stop list keys the result by stop code. A null or empty map, or
				// no lines under that code, leaves categoryLine null.
				Map<String, List<ILine>> linesCategoryMap = transport.groupLinesByStop(stopTmp, false);
				boolean stopHasLines = (linesCategoryMap != null) && (linesCategoryMap.size() > 0);
				if (stopHasLines) {
					List<ILine> categoryLines = linesCategoryMap.get(stopLine.stop.getCode());
					if ((categoryLines != null) && (categoryLines.size() > 0)) {
						categoryLine = categoryLines.get(0);
					}
				}
			}
			map.addMarker(MapDrawer.createStopMarkerOptions(stopLine.stop, categoryLine));

		}
		
		int fillColor = getResources().getColor(R.color.map_circle_fill);
		int strokeColor = getResources().getColor(R.color.map_circle_stroke);
		MapHelper mapHelper = new MapHelper(new WeakReference<>(appContext), new WeakReference<>(map));
		// The circle is centred on currentLocation with stroke width 2, so currentLocation must be
		// set before onMapReady runs.
		mapHelper.drawCircle(currentLocation, radiusMeters, fillColor, strokeColor, 2);
		
		MarkerInfoAdapter markerInfo = new MarkerInfoAdapter(getActivity().getLayoutInflater(), stops, appContext, Boolean.FALSE);
		map.setInfoWindowAdapter(markerInfo);
		map.setOnInfoWindowClickListener(this);

	}
	
	public void setCurrentLocation(LatLng currentLocation) {

		this.currentLocation = currentLocation;

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		map.setOnMyLocationButtonClickListener(this);
		map.setOnMyLocationClickListener(this);
		map.getUiSettings().setZoomControlsEnabled(true);
		// Clears anything drawn on the map before the camera moves to zoom 16 on the search point.
		map.clear();
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));

        // Relies on permissionManager, which onActivityCreated creates right after asking for the
        // map.
        permissionManager.requestPermission();
	    hideProgress();
	    showMapLayout();
		
		drawStops();
		
	}
	
	public void setStopsAround(ArrayList<StopLineEntry> stopsAroundList, float radiusMetersAround) {

		this.stopsAround = stopsAroundList;
        this.radiusMeters = radiusMetersAround;

	}
	
	/**
	 * Packs the stop code, line number, direction flag and the transport type's toString() value
	 * into intent extras, then starts StopDetailActivity.
	 */
	private void openStopDetail(final int lineNumber, final String stopCode, final boolean towards, final TransportMngFactory.TransportType type) {
		
		final Intent intent = new Intent(getActivity(), StopDetailActivity.class);

		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", stopCode);
		intent.putExtra("com.melrovia.apps.QMoves.linenumber", lineNumber);
		intent.putExtra("com.melrovia.apps.QMoves.towards", towards);
		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", type.toString());

		startActivity(intent);
		
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false leaves the map's default my-location button behaviour in place.
		return false;
	}

	@Override
	public void onMyLocationClick(@androidx.annotation.NonNull Location location) {
		
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	private void showFinishDialog() {
		PermissionHelper.FinishDialog finishDlg = PermissionHelper.FinishDialog.newInstance(true);
		finishDlg.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * Enables the my-location layer and recentres on the search point. It does nothing while the
	 * map has not loaded yet.
	 */
	@Override
	@SuppressLint("MissingPermission")
	public void onPermissionGranted() {

		if (map != null) {
			map.setMyLocationEnabled(true);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));
		}
	}

	@Override
	public void onPermissionDenied() {
		showFinishDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// Stop data is recovered from the marker title. When parseMarker returns null the tap is
		// ignored.
		MarkerInfoAdapter.StopMarkerData stopData = MarkerInfoAdapter.parseMarker(marker.getTitle());
		if (stopData != null)
			openStopDetail(stopData.stopId, stopData.stopCode, stopData.selected, stopData.transportType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
		// The child fragment manager may already hold a map fragment under map_container. A new
		// one is created and committed only when none is found.
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_container, mapFragment)
					.commit();
		}
		mapFragment.getMapAsync(this);

        permissionManager = new LocationPermissionManager((AppCompatActivity) getActivity(), this);
	}
}
