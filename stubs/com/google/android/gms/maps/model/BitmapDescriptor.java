// Stand-in for Google Play services (not the real library): a marker image, kept as the
// resource id it was made from (nothing is decoded).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The real BitmapDescriptor is opaque and has no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
