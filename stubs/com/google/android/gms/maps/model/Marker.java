// Stand-in for Google Play services (not the real library): a marker added to a GoogleMap. It
// keeps its options and icon, removes itself from its map, and on showInfoWindow asks the map's
// InfoWindowAdapter for a view (getInfoWindow, then getInfoContents) and keeps that view.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {

    private final GoogleMap map;
    private final List<Marker> mapMarkers;
    private final MarkerOptions options;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's own marker list. */
    public Marker(GoogleMap map, List<Marker> mapMarkers, MarkerOptions options) {
        this.map = map;
        this.mapMarkers = mapMarkers;
        this.options = options;
        this.icon = options.getIcon();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * The real Marker has no getOptions.
     */
    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        hideInfoWindow();
        mapMarkers.remove(this);
    }

    public void showInfoWindow() {
        View view = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        // With no adapter, or null from both calls, the view stays null here, while the real map
        // then shows its default info window.
        infoWindowView = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the InfoWindowAdapter gave on the last showInfoWindow, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
