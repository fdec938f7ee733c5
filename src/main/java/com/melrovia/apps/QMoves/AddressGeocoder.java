/*
 * Wraps the platform Geocoder to turn free-text address input into at most five candidate Address
 * matches, restricted to a fixed latitude/longitude box, using the Context given at construction.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class AddressGeocoder {
    
    static private final int maxResults = 5;
    private Context context = null;
    
    AddressGeocoder(final Context context) {
        this.context = context;
    }
    
    /**
     * Builds a new Geocoder on each call, so repeated lookups share no state. An IOException from
     * the platform lookup, such as when the service cannot be reached, goes straight to the
     * caller.
     */
    public List<Address> findAddresses (final String addressToFind) throws IOException {
        Geocoder coder = new Geocoder(this.context);
        
        // Search area: lower-left corner (lat, lon) and upper-right corner (lat, lon)
        return coder.getFromLocationName(addressToFind, maxResults, 40.279, -3.998, 40.588, -3.324);
    }

}
