/*
 * Wraps the platform LocationManager to deliver location fixes and provider-disabled events to a
 * LocationCallback. As a PermissionCallback it also forwards permission outcomes to that same
 * callback. start must run first: it stores the callback, obtains the manager and creates the
 * listener, and isReady lets getLastLatLng, startUpdates and stop act only when all three are set.
 * stop unregisters updates and clears every field, so another start is needed before reuse.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

public class LocationTracker implements LocationPermissionManager.PermissionCallback {

    public interface LocationCallback {
        void onLocationChanged(Location location);

        void onProviderDisabled();

        void onPermissionGranted();

        void onPermissionDenied();
    }

    private final AppCompatActivity activity;
    private LocationListener locationListener;
    private LocationManager locationManager;
    private LocationCallback callback;
    private Location lastLocation;


    public LocationTracker(AppCompatActivity _activity){
        activity = _activity;
    }

    // private region

    private boolean isReady(){
        return (locationListener != null && locationManager != null && callback != null);
    }

    // LocationPermissionManager.PermissionCallback methods
    @Override
    public void onPermissionGranted() {
        // Permission results that arrive before start, or after stop, are dropped because no
        // callback is set.
        if(callback != null){
            callback.onPermissionGranted();
        }
    }

    @Override
    public void onPermissionDenied() {
        if(callback != null){
            callback.onPermissionDenied();
        }
    }
    // end of LocationPermissionManager.PermissionCallback methods

    @SuppressLint("MissingPermission")
    public LatLng getLastLatLng(){
        if(isReady()){
            // The last fix is read from the network provider, while startUpdates listens to GPS;
            // null is returned before start or when no fix is cached.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(lastLocation != null){
                return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
        return null;
    }

    public void start(LocationCallback _callback){
        callback = _callback;

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            public void onLocationChanged(@NonNull Location _location) {
                // The listener reads the callback field when each event arrives, so events that
                // come after stop has cleared it are ignored.
                if (callback != null) {
                    callback.onLocationChanged(_location);
                }
            }

            public void onStatusChanged(String _provider, int _status, Bundle _extras) {
            }

            public void onProviderEnabled(@NonNull String _provider) {
            }

            public void onProviderDisabled(@NonNull String _provider) {
                if (callback != null) {
                    callback.onProviderDisabled();
                }
            }
        };
    }

    @SuppressLint("MissingPermission")
    public void startUpdates(){
        if(isReady()) {
            // Zero minimum time and zero minimum distance ask for every GPS update the provider
            // produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    public void stop(){
        if(isReady()) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        locationManager = null;
        callback = null;
    }

}
