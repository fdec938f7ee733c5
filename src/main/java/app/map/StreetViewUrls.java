/*
 * Builds Street View image URLs for a position and converts stop coordinates to LatLng.
 */
package app.map;

import app.common.NetworkUtils;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.datamodel.IStop;

public class StreetViewUrls {
	
	public static String buildStreetViewUrl(LatLng _position, int _w, int _h) {
		
		String url="http://maps.googleapis.com/maps/api/streetview";
		url+="?size=";
		url+=Integer.toString(_w);
		url+="x";
		url+=Integer.toString(_h);
		
		// Field of view, heading and pitch are fixed; for example, size comes out as 196x128.
		url+="&location="+_position.latitude+",%20"+_position.longitude;
		url+="&fov=110&heading=30&pitch=5&sensor=false";
		
		return NetworkUtils.serverUrl(url);
	}

	public static LatLng toLatLng(IStop _st) {
		// The values pass through float, so only about seven significant digits are kept.
		return new LatLng(_st.getLatitude().floatValue(),_st.getLongitude().floatValue());
	}
	
}
