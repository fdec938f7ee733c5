// Stand-in for Google Play services (not the real library): makes BitmapDescriptors that keep
// the given resource id; any drawable id is accepted.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before the Maps SDK is initialized, unlike the real factory, which fails then.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
