/*
 * Shows a line's stops on a Google map, either the whole line or one selected stop, and opens
 * details or Street View from marker info windows. onCreateView inflates the layout with progress
 * showing. onActivityCreated attaches a child SupportMapFragment and requests the map, and
 * onMapReady stores it, wires the listeners and draws. Drawing depends on state set from outside:
 * setData supplies the stops and line, setDisplayMode picks the mode, and redrawStops repeats the
 * drawing once the map exists.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.HashMap;
import java.util.List;

public class StopMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener,
        ActionBar.OnNavigationListener,
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {
    private static String TAG = "";

    private List<IStop> stops = null;
    private Context appContext = null;
    private Activity activity = null;
    /**
     * Starts as DISPLAY_NONE, so nothing is drawn until setDisplayMode picks a mode.
     */
    private DisplayMode displayMode = DisplayMode.DISPLAY_NONE;
    private View rootView = null;
    private GoogleMap map;
    private ILine line;

    /**
     * DISPLAY_LINE frames the whole line around its middle stop. DISPLAY_STOP highlights and zooms
     * to the first entry of the stops list.
     */
    public enum DisplayMode {
        DISPLAY_NONE,
        DISPLAY_LINE,
        DISPLAY_STOP
    }

    public StopMapFragment() {
        TAG = this.getClass().getName();
    }

    private void openStopDetail(int _lineNumber, String _stopCode, boolean _towards, TransportMngFactory.TransportType _type) {
        Intent intent = new Intent(getActivity(), StopDetailActivity.class);
        intent.putExtra("com.melrovia.apps.QMoves.StopNumber", _stopCode);
        intent.putExtra("com.melrovia.apps.QMoves.linenumber", _lineNumber);
        intent.putExtra("com.melrovia.apps.QMoves.towards", _towards);
        intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", _type.toString());
        startActivity(intent);
    }

    private void showStopsOnMap(List<IStop> _stopList) {
        // In DISPLAY_NONE nothing is drawn and progress stays visible; the caller onMapReady() hides it
        // afterwards.
        if (displayMode == DisplayMode.DISPLAY_NONE) return;

        // Clearing first keeps markers from an earlier draw from piling up when redrawStops runs
        // again.
        map.clear();
        map.setInfoWindowAdapter(new MarkerInfoAdapter(getActivity().getLayoutInflater(), line.getStops(), appContext, false));
        map.setOnInfoWindowClickListener(this);

        // The line is drawn from its first stop to its last, so line must be set and hold at least
        // one stop whenever the mode is not DISPLAY_NONE. The returned markers are looked up by
        // stop subtitle below.
        HashMap<String, Marker> markersMap = MapDrawer.drawLine(appContext, map, line, line.getStops().get(0), line.getStops().get(line.getStops().size() - 1));

        if (displayMode == DisplayMode.DISPLAY_STOP) {
            // In stop mode the selected stop is taken from index 0 of the stops list. A stop with
            // no drawn marker is still zoomed to but not highlighted.
            IStop selectedStop = _stopList.get(0);

            //highlight the stop
            if (markersMap != null) {
                Marker marker = markersMap.get(selectedStop.getSubtitle());
                if (marker != null) MapDrawer.drawStopHighlighted(appContext, marker, selectedStop, true);
            }

            LatLng location = new LatLng(selectedStop.getLatitude().floatValue(), selectedStop.getLongitude().floatValue());
            MapHelper.zoomToPoint(location, map);
        } else {
            // Index size / 2 picks the middle stop. For example, 9 stops give index 4 and 10 stops
            // give index 5. The camera centers there and then zooms to level 14.
            IStop middleStop = line.getStops().get(line.getStops().size() / 2);
            if (middleStop != null) {
                LatLng location = new LatLng(middleStop.getLatitude().floatValue(), middleStop.getLongitude().floatValue());
                MapHelper.zoomToPoint(location, map);
                MapHelper.setZoom(14, map);
            }
        }

        if (markersMap != null && displayMode == DisplayMode.DISPLAY_STOP) {
            Marker marker = markersMap.get(_stopList.get(0).getSubtitle());
            // Opens the selected stop's info window so its details show without a tap.
            if (marker != null) marker.showInfoWindow();
        }

        setProgressVisibility(false);
    }

    private void setProgressVisibility(boolean _status) {
        FileLogger.debug(TAG, "setProgressVisibility " + _status);

        View progressLayout = rootView.findViewById(R.id.progress_layout);
        View mapLayout = rootView.findViewById(R.id.map_layout);

        progressLayout.setVisibility(_status ? View.VISIBLE : View.GONE);
        // The two layouts are always set opposite each other, so exactly one of progress or map is
        // visible.
        mapLayout.setVisibility(_status ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerInfoAdapter.StopMarkerData data = MarkerInfoAdapter.parseMarker(marker.getTitle());
        // Only line mode opens stop details, and only when the marker title parses. Any other
        // marker, and every marker in stop mode, opens Street View at its position.
        if (data != null && displayMode == DisplayMode.DISPLAY_LINE) {
            openStopDetail(data.stopId, data.stopCode, data.selected, data.transportType);
        } else {
            MapHelper.openStreetView(activity, marker.getPosition().latitude, marker.getPosition().longitude);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map's default behaviour run, which moves the camera to the
        // user's location.
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return false;
    }

    public void redrawStops() {
        // A no-op until onMapReady() has stored the map, so setData or setDisplayMode changes show only
        // after the map exists.
        if (map != null) showStopsOnMap(stops);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileLogger.debug(TAG, "onActivityCreated");

        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_fragment);

        // Reusing a child map fragment already restored by the fragment manager avoids adding a
        // second one after re-creation.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_fragment, fragment).commit();
        }

        fragment.getMapAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.debug(TAG, "onCreateView");
        appContext = getActivity().getApplicationContext();
        activity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_stop_map, container, false);

        // The map stays hidden behind progress until a draw or onMapReady turns the progress off.
        setProgressVisibility(true);

        return rootView;
    }

    public void setDisplayMode(DisplayMode _mode) {
        // Only stores the mode; redrawStops applies it to a map that already exists.
        displayMode = _mode;
    }

    @Override
    public void onMyLocationClick(@androidx.annotation.NonNull Location location) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.setOnMyLocationButtonClickListener(this);
        map.setOnMyLocationClickListener(this);

        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);

        // Moves to the user first. showStopsOnMap then moves the camera again unless the mode is
        // DISPLAY_NONE.
        MapHelper.zoomToUser(map, appContext);
        showStopsOnMap(stops);
        //the draw method should disable progress, just in case
        setProgressVisibility(false);
    }

    public void setData(List<IStop> _stops, ILine _line) {
        stops = _stops;
        line = _line;
    }

}
