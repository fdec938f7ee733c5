/*
 * Draws transit data on a Google Map: search and user markers, stop markers whose titles pack stop
 * and line fields, and a colored polyline for a whole line or a stretch of it. drawLine is the
 * main path. It checks the line and map, then takes the full path overlay or trims it with
 * getLinePath. It draws the path through createPolylineOptions and drawPolyline, then collects
 * stops with getStopsBetween and paints them with paintStopMarkers. All methods are static and
 * share no state beyond constants.
 */
package app.map;

import android.content.Context;
import android.location.Location;

import app.common.FileLogger;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapDrawer {

    // Minimum distance in meters to consider we are near a line station
    private static final int PROXIMITY_METERS = 50;

    private static final String LOG_TAG = "MapV2Drawer";

    public enum MarkerType {
        USER, SEARCH_START, SEARCH_DESTINATION
    }

    /**
     * Returns the added marker so the caller can keep or remove it. A null point logs a warning
     * and returns null without touching the map. Both search types come out draggable because
     * createMarkerOptions sets that for them.
     */
    public static com.google.android.gms.maps.model.Marker paintSearchMarker(Context _context, com.google.android.gms.maps.GoogleMap map, boolean _isStartPoint, LatLng _point, String _searchQuery){
        if (_point == null){
            FileLogger.warning(LOG_TAG, "paintUserLocation: User position is null!");
            return null;
        }
        return map.addMarker(createMarkerOptions(_point, _context,
                _isStartPoint ? MarkerType.SEARCH_START : MarkerType.SEARCH_DESTINATION,_searchQuery));

    }

    /**
     * Pairs each stop with a line. A one-element list applies that line to every stop, and a list
     * the same size as the stops pairs them by index. Any other size, or null, gives no line, so
     * titles omit line fields. For example, 3 stops with 2 lines get no line info. A null stop
     * list returns null.
     */
    static HashMap<String,com.google.android.gms.maps.model.Marker> paintStopMarkers(Context _context, com.google.android.gms.maps.GoogleMap map, List<IStop> _stops, ArrayList<ILine> _lines){
        if (_stops == null) return null;
        HashMap<String, com.google.android.gms.maps.model.Marker> markersMap = new HashMap<>();
        for (int i = 0; i<_stops.size(); i++){
            ILine line = null;
            if (_lines != null) {
                if (_lines.size() == 1) line = _lines.get(0);
                else if (_lines.size() == _stops.size()) line = _lines.get(i);
            }
            IStop stop = _stops.get(i);
            com.google.android.gms.maps.model.Marker marker = map.addMarker(createStopMarkerOptions(stop,line));
            // Keyed by subtitle, so stops sharing a subtitle keep only the last marker in the
            // result, though every marker stays on the map.
            markersMap.put(stop.getSubtitle(),marker);
        }

        return markersMap;
    }

    /**
     * Matches stops by code, ignoring case, taking the first occurrence, and returns the inclusive
     * run in travel direction. With stops A B C D E, source D and destination B give initialIndex
     * 3 and endIndex 1, so the result is D, C, B. A null source or destination means the first or
     * last stop, which needs a non-empty stop list. An unknown code returns null, and the same
     * stop at both ends returns a one-element list.
     */
    public static List<IStop> getStopsBetween(ILine _line,IStop _srcStop, IStop _dstStop){
        final List<IStop> allStops = _line.getStops();

        ArrayList<IStop> stopsBetween = new ArrayList<>();

        if (_srcStop == null) _srcStop = allStops.get(0);
        if (_dstStop == null) _dstStop = allStops.get(allStops.size()-1);

        int initialIndex = -1;
        for (int i=0;i<allStops.size();i++){
            if (allStops.get(i).getCode().equalsIgnoreCase(_srcStop.getCode())){
                initialIndex = i;
                break;
            }
        }
        if (initialIndex == -1) return null;
        int endIndex = -1;
        for (int i=0;i<allStops.size();i++){
            if (allStops.get(i).getCode().equalsIgnoreCase(_dstStop.getCode())){
                endIndex = i;
                break;
            }
        }
        if (endIndex == -1) return null;

        int iFrom = initialIndex < endIndex ? initialIndex : endIndex;
        int iTo = initialIndex < endIndex ? endIndex : initialIndex;

        if (iFrom == iTo ) {
            stopsBetween.add(allStops.get(iTo));
            return stopsBetween;
        }

        // Walk from the source stop towards the destination stop
        int index = initialIndex;
        // The index starts at the source end and steps toward the other end. The loop stops once
        // it leaves the [iFrom, iTo] range, so both ends are included.
        while (index >= iFrom && index <= iTo){
            stopsBetween.add(allStops.get(index));
            if (initialIndex < endIndex )
                index++;
            else
                index--;

        }

        if (stopsBetween.isEmpty()) return null;
        else return stopsBetween;
    }

    /**
     * Unknown types fall back to the default icon. Only the two search types set the extra
     * draggable option.
     */
    private static MarkerOptions createMarkerOptions(LatLng _userPosition, Context _context, MarkerType _itemType, String _title) {

        final MarkerOptions options = new MarkerOptions();
        options.position(_userPosition);
        options.title(_title);
        // Anchoring at 0.5, 0.5 centers the icon on the point instead of placing its bottom edge
        // there.
        options.anchor(0.5f,0.5f);
        int iconId;
        if (_itemType == MarkerType.USER) {
            iconId = R.drawable.ic_marker_user;
        } else if (_itemType == MarkerType.SEARCH_START){
            iconId = R.drawable.ic_marker_search_start;
            options.draggable(true);
        } else if (_itemType == MarkerType.SEARCH_DESTINATION){
            iconId = R.drawable.ic_marker_search_destination;
            options.draggable(true);
        } else {
            iconId  = R.drawable.ic_marker_default;
        }
        options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconId));

        return options;
    }

    /**
     * The title has the colon-separated form STOPINFO:code:name:transportType, with
     * :lineNumber:towards added when a line is given, e.g. "STOPINFO:S12:Main St:BUS:4:true". A
     * colon inside a stop name would shift the fields for anything that splits the title on ':'.
     */
    public static MarkerOptions createStopMarkerOptions(IStop _stop, ILine _line) {

        final MarkerOptions options = new MarkerOptions();
        // Coordinates are narrowed to float before building the LatLng, so positions carry only
        // float precision.
        options.position(new LatLng(_stop.getLatitude().floatValue(),_stop.getLongitude().floatValue()));

        String title = "STOPINFO:" + _stop.getCode();

        title = title + ":";
        title += _stop.getName();
        title = title + ":";
        title += _stop.getTransportType().toString();

        if (_line != null) {
            title = title + ":";
            title += _line.getNumber();
            title = title + ":";
            title += Boolean.toString(_line.isTowards());
        }

        options.title(title);

        int iconId;
        if (_stop.isFavorite()) {
            iconId = _stop.getResourceId(IStop.StopGraphicalResType.STOP_FAVORITE,null);
        } else {
            iconId = _stop.getResourceId(IStop.StopGraphicalResType.STOP,null);
        }

        options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconId));

        return options;
    }

    /**
     * Appends the points to the given options object, which is mutated, before adding the
     * polyline. Null options draw nothing.
     */
    private static void drawPolyline(com.google.android.gms.maps.GoogleMap map, List<LatLng> listPoints, PolylineOptions options) {
        if (options == null) return;
        for (LatLng point:listPoints) {
            options.add(point);
        }
        map.addPolyline(options);
    }

    /**
     * Favorite stops use the favorite icon family, and _highlight picks the big variant within it.
     * Passing false restores the icon that createStopMarkerOptions set. A null marker logs a
     * warning and returns; _stop must not be null.
     */
    public static void drawStopHighlighted(Context _context, com.google.android.gms.maps.model.Marker _marker, IStop _stop, boolean _highlight){

        if (_marker == null){
            FileLogger.warning(LOG_TAG, "drawStopHighlightedStatus: provided marker is null!");
            return;
        }

        int iconId;
        if (_stop.isFavorite()) {
            iconId = _stop.getResourceId(
                    _highlight ? IStop.StopGraphicalResType.STOP_FAVORITE_BIG : IStop.StopGraphicalResType.STOP_FAVORITE,null);
        } else {
            iconId = _stop.getResourceId(
                    _highlight ? IStop.StopGraphicalResType.STOP_BIG : IStop.StopGraphicalResType.STOP,null);
        }

        _marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconId));
    }

    /**
     * Returns null for a null or incomplete line or a null map, and also when a partial path can't
     * be traced. Otherwise it returns what paintStopMarkers gives for the stops between _from and
     * _to, which is null if getStopsBetween can't find a code.
     */
    public static HashMap<String,com.google.android.gms.maps.model.Marker> drawLine(Context _context, com.google.android.gms.maps.GoogleMap map, final ILine _line, IStop _from, IStop _to){

        if (_line == null || _line.getPathOverlay() == null ||
                _line.getStops() == null){
            FileLogger.error(LOG_TAG, "Line object is null or invalid!");
            return null;
        }

        if(map == null) {
            FileLogger.error(LOG_TAG, "Map is null!");
            return null;
        }

        List<LatLng> pathPoints;

        // When _from and _to are the line's first and last stops, the stored overlay is drawn as
        // is. This check calls getCode on both, so they must not be null here.
        if (_line.getStops().get(0).getCode().equalsIgnoreCase(_from.getCode()) &&
                _line.getStops().get(_line.getStops().size()-1).getCode().
                        equalsIgnoreCase(_to.getCode())) {
            pathPoints = _line.getPathOverlay();
        } else {
            pathPoints = getLinePath(_line, _from, _to);
            if (pathPoints == null || pathPoints.isEmpty()) {
                FileLogger.error(LOG_TAG,"Can't get the line path!");
                return null;
            }

        }

        if (pathPoints != null) {
            // draw the line on the map
                drawPolyline(map, pathPoints, createPolylineOptions(_context, _line));
        }

        List<IStop> stops = getStopsBetween(_line,_from, _to);
        ArrayList<ILine> lines = new ArrayList<>();
        // A one-element list makes paintStopMarkers attach this line's number and direction to
        // every stop marker.
        lines.add(_line);
        return paintStopMarkers(_context,map,stops,lines);
    }

    /**
     * Unlike paintSearchMarker, the marker is not returned, so the caller can't later move or
     * remove it by reference.
     */
    public static void paintUserLocation(Context _context, com.google.android.gms.maps.GoogleMap map, LatLng _userPosition, String _title){
        if (_userPosition == null){
            FileLogger.warning(LOG_TAG, "paintUserLocation: User position is null!");
            return;
        }
        map.addMarker(createMarkerOptions(_userPosition, _context, MarkerType.USER,_title));
    }


    /**
     * Scans the overlay once. Points are collected from the first one within PROXIMITY_METERS of
     * the start stop until one within range of the end stop. If the end is met first, it collects
     * in reversed mode until the start is near. With overlay p0..p9, start near p2 and end near
     * p7, it returns p2..p7. If only the end is near p1 and the start is near p6, it returns
     * p1..p6 in overlay order. If neither end is ever near, the list is empty.
     */
    private static List<LatLng> getLinePath(ILine _line, IStop _from, IStop _to) {

        List<LatLng> listPoints = new ArrayList<>();

        final List<IStop> stations = getStopsBetween(_line, _from, _to);

        List<LatLng> pathCoordinates = _line.getPathOverlay();

        // The stop list is used only to fill in a null _from or _to with the first or last stop
        // between them.
        IStop fromStop =_from !=null ? _from : stations.get(0);
        IStop toStop = _to != null ? _to : stations.get(stations.size() - 1);
        LatLng startingPoint = new LatLng(fromStop.getLatitude().floatValue(),
                fromStop.getLongitude().floatValue());
        LatLng endingPoint = new LatLng(toStop.getLatitude().floatValue(),
                toStop.getLongitude().floatValue());
        // Find the way points
        boolean canDraw = false;
        // The ending point was reached before the starting point
        boolean reversed = false;
        boolean finished = false;
        for (int i=0;i<pathCoordinates.size();i++){
            LatLng pathPoint1 = pathCoordinates.get(i);

            // Null overlay entries are skipped without affecting the state flags.
            if (pathPoint1 == null) continue;

            float[] distanceFromStartingPoint = new float[4];
            float[] distanceFromEndingPoint = new float[4];

            Location.distanceBetween(startingPoint.latitude, startingPoint.longitude, pathPoint1.latitude, pathPoint1.longitude, distanceFromStartingPoint);
            Location.distanceBetween(endingPoint.latitude,endingPoint.longitude,pathPoint1.latitude,pathPoint1.longitude,distanceFromEndingPoint);

            // A point near both stops triggers the start branch. The check at the end of the loop
            // then finishes at once, giving a single-point path.
            if (!canDraw && !reversed &&
                    (int) distanceFromStartingPoint[0] < PROXIMITY_METERS ){
                canDraw = true;
            } else if (!canDraw && !reversed &&
                    (int) distanceFromEndingPoint[0] < PROXIMITY_METERS){
                reversed = true;
            }

            if (canDraw ){
                listPoints.add(pathPoint1);
                if ((int) distanceFromEndingPoint[0] < PROXIMITY_METERS) finished = true;
            } else if (reversed) {
                listPoints.add(pathPoint1);
                if ((int) distanceFromStartingPoint[0] < PROXIMITY_METERS) finished = true;
            }

            if (finished) break;
        }

        return listPoints;

    }


    /**
     * Uses an 8-pixel width and the line's path color resource. Geodesic segments follow the
     * great-circle route between points.
     */
    private static PolylineOptions createPolylineOptions(Context _context, ILine _line) {

        final PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.width(8.0f);

        rectOptions.color(_context.getResources().getColor(
                _line.getGraphicalResId(ILine.LineGraphicalResType.COLOR_LINE_PATH,_line.getNumber())));

        rectOptions.geodesic(true);
        return rectOptions;
    }
}
