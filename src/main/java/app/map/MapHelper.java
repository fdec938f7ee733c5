/*
 * Map camera, geocoding and drawing helpers. Static methods move the camera and turn points into
 * SavedPlace objects through the platform Geocoder. Address queries are prefixed with the
 * configured city name, and a Street View intent can be opened for a point. getUserLocation and
 * getSavedLocation both read the configured city-center coordinates. An instance holds weak
 * references to a context and a map; only drawCircle uses them, and it does nothing once either
 * has been cleared.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import app.common.FileLogger;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.config.AppConfigReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapHelper {

    private static final String LOG_TAG = "MapV2Helper";

    // Animation duration in milliseconds
    private static final int ANIMATION_DURATION_MS = 2000;

    private WeakReference<Context> contextRef = null;
    private WeakReference<com.google.android.gms.maps.GoogleMap> mapRef = null;

    public MapHelper(WeakReference<Context> _context, WeakReference<com.google.android.gms.maps.GoogleMap> _mapView){
        contextRef = _context;
        mapRef = _mapView;
    }

    /**
     * Jumps to the point at zoom 16, then animates the zoom to that same level over
     * ANIMATION_DURATION_MS.
     */
    public static void zoomToPoint(LatLng _point, com.google.android.gms.maps.GoogleMap map){
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(_point, 16.0f);
        map.moveCamera(cameraUpdate);
        com.google.android.gms.maps.CameraUpdate zoom = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(16.0f);
        map.animateCamera(zoom, ANIMATION_DURATION_MS, null);
    }

    /**
     * Asks for at most one address and has three outcomes. A found address becomes a SavedPlace;
     * no address gives the bare coordinates with an empty name. An IOException gives the
     * coordinates named like "[ 40.4,-3.7 ]". The Geocoder call is synchronous.
     */
    private static SavedPlace getPointAddress(LatLng point, Context appContext){

        Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
        List<Address> addresses = null;
        SavedPlace place;
        try {
            addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
            if (addresses != null && addresses.size() > 0){
                // Address was found
                place = new SavedPlace(addresses.get(0));
            } else {
                place = new SavedPlace(point.latitude, point.longitude, "");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            FileLogger.error(LOG_TAG, "GetPointAddress: Can't get the location for the given point");
            String name = "[ " + Double.toString(point.latitude) + "," + Double.toString(point.longitude) + " ]";
            place = new SavedPlace(point.latitude, point.longitude, name);
        }
        return place;
    }

    /**
     * Returns null when no Geocoder is present, when nothing matches, or on IOException; otherwise
     * it returns at most _maxSuggestionCount places. The query is the configured city name, a
     * space and the input, so "Main St" in a city named Springfield becomes "Springfield Main St".
     */
    public static ArrayList<SavedPlace> getSuggestionsForAddress(String _address, Context
            appContext, int _maxSuggestionCount){

        if(!Geocoder.isPresent()){
            FileLogger.warning(LOG_TAG, "GetSuggestionForAddress: Can't resolve " + _address +
                    " because Geocoder APIs are not present");
            return null;
        }

        ArrayList<SavedPlace> listSuggestions = new ArrayList<>();

        Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
        List<Address> addresses = null;

        try {
            String fullAddress = MapRegionConfig.getCityName(appContext) +
                    " " + _address;
            addresses = geocoder.getFromLocationName(fullAddress,
                    _maxSuggestionCount);
            if (addresses != null && addresses.size() > 0){
                for(int i =0; i<_maxSuggestionCount && i< addresses.size(); i++) {
                    SavedPlace place = new SavedPlace(addresses.get(i));
                    listSuggestions.add(place);
                }
            } else {
                FileLogger.debug(LOG_TAG, "GetSuggestionForAddress: No suggestions!");
                return null;
            }
        }
        catch (IOException e) {
            FileLogger.error(LOG_TAG, "GetSuggestionForAddress: Exception raised!");
            e.printStackTrace();
            return null;
        }
        return listSuggestions;
    }

    public static void openStreetView(Activity _activity, Double latitude, Double longitude){
        try {
            // The cbll parameter carries the coordinates, and the remaining parameters fix the
            // camera view. A null Double is concatenated as the text "null".
            Uri uri =
                    Uri.parse(
                            "google.streetview:cbll=" + latitude + "," + longitude +
                                    "&cbp=1,99.56,,1,-5.27&mz=21");
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception e){
            FileLogger.error(LOG_TAG,e.getMessage());
        }
    }

    /**
     * getUserLocation returns the configured city center, so this zooms there.
     */
    public static void zoomToUser(com.google.android.gms.maps.GoogleMap map, Context context){
        LatLng userLocation = getUserLocation(context);
        zoomToPoint(userLocation, map);
    }

    /**
     * Animates only the zoom level and keeps the current center.
     */
    public static void setZoom(int zoomLevel, com.google.android.gms.maps.GoogleMap map){
        com.google.android.gms.maps.CameraUpdate zoom = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoomLevel);
        map.animateCamera(zoom, ANIMATION_DURATION_MS, null);
    }

    public static SavedPlace getAddressAt(Context appContext,double latitude, double longitude) {
        LatLng point = new LatLng(latitude,longitude);
        return getPointAddress(point,appContext);
    }

    public static SavedPlace getAddress(Context context, LatLng point) {
        return getPointAddress(point, context);
    }

    public static SavedPlace getUserAddress(Context context) {
        return getPointAddress(getUserLocation(context), context);
    }

    /**
     * Both coordinates come from configuration strings; a value that isn't a number makes
     * Double.parseDouble throw NumberFormatException.
     */
    public static LatLng getSavedLocation(Context appContext) {
        Double latitude = Double.parseDouble(AppConfigReader.getConfigValue(appContext, AppConfigReader.cityCenterLatitude));
        Double longitude = Double.parseDouble(AppConfigReader.getConfigValue(appContext, AppConfigReader.cityCenterLongitude));
        return new LatLng(latitude, longitude);
    }

    public static LatLng getUserLocation(Context appContext) {
        Double latitude = Double.parseDouble(AppConfigReader.getConfigValue(appContext, AppConfigReader.cityCenterLatitude));
        Double longitude = Double.parseDouble(AppConfigReader.getConfigValue(appContext, AppConfigReader.cityCenterLongitude));
        return new LatLng(latitude, longitude);
    }

    /**
     * Returns null when no reference was given or the context has been garbage-collected.
     */
    private Context getContextRef(){
        if (contextRef == null) return null;
        else return contextRef.get();
    }

    private com.google.android.gms.maps.GoogleMap getMapView(){
        if (mapRef == null) return null;
        else return mapRef.get();
    }

    /**
     * Needs both weak references to be alive and silently does nothing otherwise. The radius is in
     * meters and the stroke width in pixels, as CircleOptions defines them.
     */
    public void drawCircle(LatLng _center, float _radius, int _fillColor, int _strokeColor, int _strokeWidth){
        com.google.android.gms.maps.GoogleMap mMap = getMapView();
        if (mMap == null) return;
        Context context = getContextRef();
        if(context == null) return;
        mMap.addCircle(new CircleOptions().center(_center).radius(_radius).fillColor(_fillColor).strokeColor(_strokeColor)
                .strokeWidth(_strokeWidth));
    }

}
