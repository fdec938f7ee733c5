/*
 * Answers map-region questions: whether a position lies inside an inner or outer
 * latitude/longitude rectangle, and which stop distance, distance step and transfer distance
 * apply. All values live in static fields. loadConfig overwrites them from app config on each
 * public call. Rectangle bounds are turned into integer microdegrees so positions can be compared
 * as ints.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import com.melrovia.apps.QMoves.config.AppConfigReader;

/**
 * Region bounds and stop distance settings read from app config. Every public getter re-reads
 * and re-parses all values first, so a non-numeric value throws on any call.
 */
public class MapRegionConfig {
	
	// Attributes
	private static int urbanMaxStopDistance;
	private static int urbanDistanceStep;

	private static int ruralMaxStopDistance;

	private static int ruralDistanceStep;
	private static int maxTransferDistance;

	/**
	 * Inner rectangle bounds, in microdegrees, loaded from the urban latitude and longitude keys.
	 */
	private static int innerMinLat;
	private static int innerMinLng;
	private static int innerMaxLat;
	private static int innerMaxLng;

	/**
	 * Outer rectangle bounds, in microdegrees, loaded from the suburban keys.
	 */
	private static int outerMinLat;
	private static int outerMinLng;
	private static int outerMaxLat;

	private static int outerMaxLng;
	
	/**
	 * Filled from the addressSuggestionRefineTerm config value.
	 */
	private static String cityName="";
		
	// Methods
	
	public static boolean isInOuterRegion(Context _context, LatLng pos){
		MapRegionConfig.loadConfig(_context);
		return MapRegionConfig.isInOuterRegionInternal(pos);		
	}
	
	public static boolean isInInnerRegion(Context _context, LatLng pos){
		MapRegionConfig.loadConfig(_context);
		return MapRegionConfig.isInInnerRegionInternal(pos);		
	}
	

	public static String getCityName(Context _context){
		MapRegionConfig.loadConfig(_context);
		return cityName;
	}


	public static int getDistanceStep(Context _context, boolean bInterior) {
		MapRegionConfig.loadConfig(_context);
		// true selects the urban values and false the rural ones; getMaxStopDistance makes the
		// same choice.
		if (bInterior) {
			return urbanDistanceStep;
		} else {
			return ruralDistanceStep;
		}
	}

	public static int getMaxStopDistance(Context _context, boolean bInterior) {
		MapRegionConfig.loadConfig(_context);
		if (bInterior) {
			return urbanMaxStopDistance;
		} else {
			return ruralMaxStopDistance;
		}
	}

	public static int getMaxTransferDistance(Context _context) {
		MapRegionConfig.loadConfig(_context);
		return maxTransferDistance;
	}
	
	private static boolean isInOuterRegionInternal(LatLng pos){
		
			// The cast truncates toward zero, like the bounds in loadConfig, so both sides round
			// the same way: 40.4168 becomes 40416800 and -3.7038005 becomes -3703800. Even 180
			// degrees is 180000000, which fits in an int.
			int lat = (int) (pos.latitude * 1E6);
			int lng = (int) (pos.longitude * 1E6);

			// All four bounds are inclusive, so a position exactly on an edge counts as inside.
			if ( lat>= outerMinLat
				&& lng >= outerMinLng
				&& lat <= outerMaxLat
				&& lng <=outerMaxLng ) {
			
				return true;
			} else {
				return false;
			}
	}

	private static boolean isInInnerRegionInternal(LatLng pos){
		
		// Uses the same conversion and inclusive test as the outer check, against the inner
		// bounds.
		int lat = (int) (pos.latitude * 1E6);
		int lng = (int) (pos.longitude * 1E6);

		if ( lat>= innerMinLat
			&& lng >= innerMinLng
			&& lat <= innerMaxLat
			&& lng <=innerMaxLng ) {
		
			return true;
		} else {
			return false;
		}
	}
	
	private static void loadConfig(Context _context){
		// Each value is parsed as soon as it is read. If a parse fails part way through, earlier
		// fields are already updated and later ones keep their previous values.
		int val;

		// Stop distance, distance step and transfer distance values
		
		val = Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.maxDistanceToUrbanStops)); 
		MapRegionConfig.urbanMaxStopDistance = val;

		val =Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.distanceUrbanGranularity)); 
		MapRegionConfig.urbanDistanceStep = val;

		val =Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.maxDistanceToSuburbanStops)); 
		MapRegionConfig.ruralMaxStopDistance = val;

		val =Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.distanceSuburbanGranularity)); 
		MapRegionConfig.ruralDistanceStep = val;
		
		val =Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.maxTransferDistance)); 
		MapRegionConfig.maxTransferDistance = val;

		// Region bounds, stored in microdegrees

		// Inner polygon

		double lat, lng;
		
		// Bounds go through the same scale-and-truncate step as the positions that are tested
		// against them.
		lat = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.minUrbanLatitude));
		lat *= 1E6;
		MapRegionConfig.innerMinLat= (int) lat;

		lng = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.minUrbanLongitude));
		lng *= 1E6;
		MapRegionConfig.innerMinLng = (int) lng;

		lat = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.maxUrbanLatitude));
		lat *= 1E6;
		MapRegionConfig.innerMaxLat = (int) lat;

		lng = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.maxUrbanLongitude));
		lng *= 1E6;
		MapRegionConfig.innerMaxLng = (int) lng;

		// Outer polygon

		lat = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.minSuburbanLatitude));
		lat *= 1E6;
		MapRegionConfig.outerMinLat = (int) lat;

		lng = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.minSuburbanLongitude));
		lng *= 1E6;
		MapRegionConfig.outerMinLng = (int) lng;

		lat = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.maxSuburbanLatitude));
		lat *= 1E6;
		MapRegionConfig.outerMaxLat = (int) lat;

		lng = Double.valueOf(AppConfigReader.getConfigValue(_context, AppConfigReader.maxSuburbanLongitude));
		lng *= 1E6;
		MapRegionConfig.outerMaxLng = (int) lng;
		
		MapRegionConfig.cityName=AppConfigReader.getConfigValue(_context, AppConfigReader.addressSuggestionRefineTerm);
	}

}
