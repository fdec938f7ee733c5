// Stand-in for Google Play services (not the real library): a polyline added to a GoogleMap;
// it only keeps the options it was added with.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
