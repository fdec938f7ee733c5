package app.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.StopSelection;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportLineFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Plans a route between startPoint and endPoint from stops within maxDistance. The stop lists,
 * points and error belong to one query and reset() clears them.
 */
public class RoutePlanner {

    /**
     * Result of a two-line route. The trip boards firstLine at startStop and changes from
     * firstStop to secondStop, which lie under 100 metres apart.
     */
    public static class Transfer {
        public ILine firstLine;
        public ILine secondLine;
        public IStop startStop;
        public IStop firstStop;
        public IStop secondStop;
        public IStop endStop;
    }

    /**
     * Non-static, so every instance is bound to the RoutePlanner that created it.
     */
    public class CommonLine {
        public String name;
        public TransportMngFactory.TransportType transportType;

        public boolean containsLine(ArrayList<CommonLine> _commonLines) {
            // Verify if this line was already included
            for (CommonLine commLine: _commonLines) {
                // Names match ignoring case, and transport types must be the same value.
                if (commLine.name.compareToIgnoreCase(name) == 0 && commLine.transportType == transportType)
                    return true;
            }
            return false;
        }

    }

    enum PlanError {
        START_OR_END_STOPS_EMPTY,
        NO_LINE_FOUND,
        NO_ERROR
    }

    /**
     * These are static, so all planners share them. Each construction with a live context reloads
     * them, and they stay 0 until then.
     */
    private static int defaultMaxDistance = 0;
    private static int defaultSearchRadius = 0;
    private static int defaultWalkDistance = 0;
    private static int defaultSuburbanDistanceStep = 0;
    private static int southLatitude = 0;
    private static int northLatitude = 0;
    private static int westLongitude = 0;
    private static int eastLongitude = 0;
    private static int suburbanSouthLatitude = 0;
    private static int suburbanWestLongitude = 0;
    private static int suburbanNorthLatitude = 0;
    private static int suburbanEastLongitude = 0;
    private static int defaultMaxTransferDistance = 0;
    /**
     * Distinct bits, so one stop can carry both marks. trimLine tests them with &.
     */
    private final int startFlag = 1; // bit 0
    private final int endFlag = 2;   // bit 1

    private ArrayList<IStop> startStops = null;
    private ArrayList<IStop> destStops = null;
    public LatLng startPoint = null;
    public LatLng endPoint = null;
    private PlanError error = PlanError.NO_ERROR;
    /**
     * Stays 0 if the context was gone at construction. Distances are never negative, so
     * findStopsNear then finds nothing.
     */
    private int maxDistance = 0;
    /**
     * Held weakly so the planner does not keep the Context alive.
     */
    private WeakReference<Context> contextRef = null;

    /**
     * Trim the bustLines instance, removing parts untill the start stop, and after the end stop
     */
    private ILine trimLine (ILine bustLine) {
        // Only path and direction are copied, not name or number.
        ILine newUserLine = TransportLineFactory.createLine(bustLine.getTransportType());

        newUserLine.setPath(bustLine.getPath());
        newUserLine.setTowards(bustLine.isTowards());
        // Appending turns on at a start-marked stop and off at an end-marked one, and both marked
        // stops are kept. Marks [0,1,0,0,2,0] keep stops 1 to 4.
        boolean append = false;

        for (int i=0; i<bustLine.getStops().size();i++) {
            IStop stop = bustLine.getStops().get(i);

            // The start test runs first, so a stop carrying both bits counts as a start and
            // appending continues past it.
            if ((stop.getFlags() & startFlag) != 0) {
                newUserLine.getStops().add(stop);
                append = true;
                continue;
            }

            if ((stop.getFlags() & endFlag) != 0) {
                newUserLine.getStops().add(stop);
                append = false;
                continue;
            }

            if (append)
                newUserLine.getStops().add(stop);
        }

        return newUserLine;
    }

    /**
     * Transfer operations, find the bus line pair that intersect each another
     * @return Transfer instance if a bus pair were found, null, otherwise
     */
    private Transfer findClosePair (ILine startLine, ILine endLine,
                                    List <IStop> startLineStops, List<IStop> endLineStops,
                                    IStop startStop, IStop endStop)
    {
        // Returns the first pair found, scanning start-line stops in order, not the closest pair.
        Transfer transfer = new Transfer();

        // look for stops in starting line that are near to endLine stops, for transfer
        for (int a=0; a<startLineStops.size(); a++) {
            IStop startLineStop = startLineStops.get(a);
            for (int b=0; b<endLineStops.size(); b++) {
                IStop endLineStop = endLineStops.get(b);

                // distanceBetween writes the distance in metres to dist[0]. Longer arrays also
                // receive bearings.
                float dist[] = new float [4];
                LatLng startLocation = new LatLng (startLineStop.getLatitude().floatValue(), startLineStop.getLongitude().floatValue());
                LatLng endLocation = new LatLng (endLineStop.getLatitude().floatValue(), endLineStop.getLongitude().floatValue());
                Location.distanceBetween(startLocation.latitude, startLocation.longitude, endLocation.latitude, endLocation.longitude, dist);
                // Truncation makes 99.9 m count as 99, so it is accepted. This threshold does not
                // come from the config.
                if ((int)dist[0] < 100) {
                    transfer.firstLine = startLine;
                    transfer.secondLine = endLine;

                    transfer.firstStop = startLineStop;
                    transfer.secondStop = endLineStop;

                    transfer.startStop = startStop;
                    transfer.endStop = endStop;

                    return transfer;
                }
            }
        }

        return null;
    }

    /**
     * Verify lines that overlap and intersect their paths
     */
    private Transfer findTransferRoute(ArrayList<ILine> _urbanLineList,
                                ArrayList<ILine> _metroLineList,
                                ArrayList<String> _urbanStopLines,
                                ArrayList<String> _metroStopLines,
                                IStop _nearStart, IStop _nearEnd)
    {
        Transfer transfer = null;

        // An empty _urbanStopLines list yields null.
        for (int i=0; i<_urbanStopLines.size(); i++) {
            // Entries shorter than two characters make substring throw.
            String userLineCode = _urbanStopLines.get(i).substring(0,2);

            boolean done = false;
            // Runs exactly twice, because done is set during the second pass.
            for (short j=0; !done; j++) {

                if (j==0)
                    userLineCode = userLineCode + "I";

                else if (j==1) {
                    // Then put a V on the base line code in place of the I
                    userLineCode = userLineCode.substring(0,2) + "V";
                    done = true;
                }

                ILine startLine = findLine(_urbanLineList, userLineCode);
                if (startLine == null)
                    continue;
                List<IStop> startLineStops = startLine.getStops();

                for (int k = 0; k < _metroStopLines.size(); k++) {
                    // Find now the metro line info
                    String metroStopLine = _metroStopLines.get(k);
                    ILine endLine = findLine(_metroLineList, metroStopLine);
                    if (endLine == null)
                        continue;
                    List<IStop> endLineStops = endLine.getStops();

                    transfer = findClosePair(startLine, endLine, startLineStops, endLineStops, _nearStart, _nearEnd);
                    if (transfer != null)
                        return transfer;
                }
            }
        }

        // Always null here, since any pair found has already been returned.
        return transfer;
    }

    /**
     * Collect the stops closer than maxDistance to a point, one stop per city
     */
    private ArrayList<IStop> findStopsNear (LatLng _destPoint, ArrayList<ILine> _linesList) {
        ArrayList<IStop> returnList = new ArrayList<IStop>();
        // Keeps the first stop seen for each getCode() value, in line then stop order. A closer
        // stop with the same value found later is skipped.
        ArrayList<String> cityNameList = new ArrayList<String>();

        // A null point gives an empty list, not null.
        if (_destPoint == null)
            return returnList;

        for (int line=0; line<_linesList.size(); line++) {
            for (int stop=0; stop<_linesList.get(line).getStops().size(); stop++) {
                float dist[] = new float [4];
                LatLng endLocation = new LatLng (_linesList.get(line).getStops().get(stop).getLatitude().floatValue(),
                        _linesList.get(line).getStops().get(stop).getLongitude().floatValue());

                Location.distanceBetween(_destPoint.latitude, _destPoint.longitude, endLocation.latitude, endLocation.longitude, dist);
                // Strict comparison on truncated metres: 149.7 m with maxDistance 150 becomes 149
                // and passes.
                if ((int)dist[0] < maxDistance) {
                    IStop foundStop = _linesList.get(line).getStops().get(stop);
                    if (!cityNameList.contains(foundStop.getCode())) {
                        returnList.add(foundStop);
                        cityNameList.add(foundStop.getCode());
                    }
                }
            }
        }

        return returnList;
    }

    /**
     * Cut a line down to the stops from the starting stop to the ending stop
     * @return the sliced line, or null if the ending stop wasn't found
     */
    public static ILine sliceLine (Context _context, ILine _userLine,
                                   IStop _startingStop, IStop _endingStop) {
        ILine sliced = TransportLineFactory.createLine(_userLine.getTransportType());
        boolean append = false;

        for (int j=0; j<_userLine.getStops().size(); j++) {
            // The start test runs first, so a stop matching both starts the slice.
            if (_userLine.getStops().get(j).getCode().equals(_startingStop.getCode())) {
                sliced.getStops().add(_userLine.getStops().get(j));
                append = true;
                continue;
            }

            // If the ending stop comes before the starting one, the result holds only that ending
            // stop.
            if (_userLine.getStops().get(j).getCode().equals(_endingStop.getCode())) {
                sliced.getStops().add(_userLine.getStops().get(j));
                // Line metadata is copied only when the ending stop is reached.
                sliced.setName(_userLine.getName());
                sliced.setNumber(_userLine.getNumber());
                sliced.setPath(_userLine.getPath());
                sliced.setTowards(_userLine.isTowards());
                return sliced;
            }

            if (append)
                sliced.getStops().add(_userLine.getStops().get(j));
        }

        return null;
    }

    /**
     * Retrieve name of place (country, state, city, road) from coordinates in LatLang format
     * @param position _position in LatLang format
     * @param _appContext Application context
     * @return String containing the plane name
     */
    public static String reverseGeocode (LatLng position, Context _appContext, boolean _useEnter) {
        // Returns "" when the geocoder throws or finds nothing.
        String name = "";
        Geocoder geocoder = new Geocoder(_appContext, Locale.getDefault());

        try {
            // Asks for at most one result.
            List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                int maxLines = addresses.get(0).getMaxAddressLineIndex();
                // getMaxAddressLineIndex() is -1 when there are no lines, so the loop does not
                // run.
                for (int a=0; a<=maxLines; a++) {
                    // Each line is followed by the separator, so the result ends with a newline or
                    // a space.
                    name += addresses.get(0).getAddressLine(a) + (_useEnter ? "\n" : " ");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Insert an item keeping the list ordered by distance
     */
    public static void insertSorted (ArrayList<StopSelection> _list, StopSelection _dataItem) {
        for (int a=0; a<_list.size(); a++) {
            // Precondition: the list is sorted by ascending distance. The new item goes before the
            // first entry whose distance is greater or equal, so ties put the newest first:
            // [10,20] plus 20 gives [10,20(new),20].
            if (_list.get(a).distance >= _dataItem.distance)
            {
                _list.add(a, _dataItem);
                return;
            }
        }

        // Item not added yet, add to end
        _list.add(_dataItem);
    }

    /**
     * Load all config data in the class (static)
     */
    private static void loadConfig (Context _context) {
        // parseInt throws NumberFormatException on a non-numeric value, which aborts construction.
        defaultMaxDistance = Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.maxDistanceToUrbanStops));
        defaultSearchRadius = Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.distanceUrbanGranularity));
        defaultWalkDistance = Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.maxDistanceToSuburbanStops));
        defaultSuburbanDistanceStep = Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.distanceSuburbanGranularity));
        defaultMaxTransferDistance = Integer.parseInt(AppConfigReader.getConfigValue(_context, AppConfigReader.maxTransferDistance));
        // Stored as integer micro-degrees, truncated toward zero: 40.416775 becomes 40416775.
        // Values of ±180 fit in an int.
        southLatitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.minUrbanLatitude))) * 1E6);
        northLatitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.maxUrbanLatitude))) * 1E6);
        westLongitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.minUrbanLongitude))) * 1E6);
        eastLongitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.maxUrbanLongitude))) * 1E6);
        suburbanSouthLatitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.minSuburbanLatitude))) * 1E6);
        suburbanWestLongitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.minSuburbanLongitude))) * 1E6);
        suburbanNorthLatitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.maxSuburbanLatitude))) * 1E6);
        suburbanEastLongitude = (int)(Double.valueOf(Double.parseDouble(AppConfigReader.getConfigValue(_context, AppConfigReader.maxSuburbanLongitude))) * 1E6);
    }

    /**
     * Find common lines between two stops
     */
    CommonLine findCommonLine (IStop _startStop, IStop _endStop) {
        // Only the first shared name, in the start stop's order, is returned. null means no shared
        // name. The type comes from the start stop.
        for (int a=0; a<_startStop.getLineNumbers().size(); a++) {
            String lineName = _startStop.getLineNumbers().get(a);
            if (_endStop.getLineNumbers().contains(lineName)) {
                CommonLine commonLine = new CommonLine();
                commonLine.name = lineName;
                commonLine.transportType = _startStop.getTransportType();
                return commonLine;
            }
        }

        return null;
    }

    public RoutePlanner(WeakReference<Context> _mWeakRef) {
        contextRef = _mWeakRef;
        // A cleared reference skips config loading and leaves maxDistance at 0.
        Context _context = _mWeakRef.get();
        if (_context != null) {
            loadConfig (_context);
            maxDistance = defaultMaxDistance;
        }
    }

    /**
     * Reset object internal status
     */
    public void reset () {
        if (startStops != null)
            startStops.clear();
        if (destStops != null)
            destStops.clear();
        startPoint = null;
        endPoint = null;
        error = PlanError.NO_ERROR;
    }

    /**
     * Find common lines by proximity between near start stops and end stops
     */
    public ArrayList<CommonLine> findCommonLines() {
        // Returns null, not an empty list, and sets the error when either side has no stops.
        if (startStops.isEmpty() || destStops.isEmpty()) {
            error = PlanError.START_OR_END_STOPS_EMPTY;
            return null;
        }

        ArrayList<CommonLine> commonLines = new ArrayList<CommonLine>();

        for (int a=0; a<startStops.size(); a++) {
            IStop sourceStop = startStops.get(a);

            for (int b=0; b<destStops.size(); b++) {
                IStop destinationStop = destStops.get(b);

                CommonLine commonLine = findCommonLine (sourceStop, destinationStop);
                if (commonLine != null && !commonLine.containsLine(commonLines)) {
                    commonLines.add(commonLine);

                    // After the first new line for this start stop, moves on to the next start
                    // stop. Duplicates do not stop the search.
                    break;
                }}
        }

        return commonLines;
    }

    /**
     * Generate a best route, trying to reach destination in less stops as possible, trying to change
     * minimum as possible between different lines. The best route is returned as a Transfer instance
     * @param _startLineList ArrayList of ILine instances for the near startStops array
     * @param _destinationLineList ArrayList of ILine instances for the near destStops array
     * @return Transfer instance, or null if none was found
     */
    public Transfer planRoute (ArrayList<ILine> _startLineList, ArrayList<ILine> _destinationLineList) {
        Transfer transfer;

        if (startStops.isEmpty() || destStops.isEmpty()) {
            error = PlanError.START_OR_END_STOPS_EMPTY;
            return null;
        }

        // Keys are truncated metres. Two stops at the same whole-metre distance collide and the
        // later one replaces the earlier.
        TreeMap<Integer, IStop> sortedStartMap = sortStopsByDistance(startStops, startPoint);
        TreeMap<Integer, IStop> sortedDestinationMap = sortStopsByDistance(destStops, endPoint);

        // firstKey() throws NoSuchElementException on an empty map, which sortStopsByDistance
        // returns for a null point.
        IStop startStop = sortedStartMap.get(sortedStartMap.firstKey());
        IStop endStop = sortedDestinationMap.get(sortedDestinationMap.firstKey());

        transfer = findTransferRoute(_startLineList, _destinationLineList, startStop.getLineNumbers(),
                endStop.getLineNumbers(), startStop, endStop);
        return transfer;
    }

    /**
     * Sort a list of stops by a position proximity
     */
    public ArrayList<StopSelection> findStopsWithin(List<IStop> _stopsList, LatLng _point, int _maxDist) {
        ArrayList<StopSelection> returnList = new ArrayList<StopSelection>();

        if (_point == null)
            return returnList;

        for (int count=0; count<_stopsList.size(); count++) {
            float dist[] = new float [4];
            IStop stop = _stopsList.get(count);
            LatLng endLocation = new LatLng (stop.getLatitude().floatValue(), stop.getLongitude().floatValue());
            Location.distanceBetween(_point.latitude, _point.longitude, endLocation.latitude, endLocation.longitude, dist);
            // Inclusive bound, unlike the strict one in findStopsNear. The distance is
            // truncated to metres, so the list ends up nearest first.
            if ((int)dist[0] <= _maxDist) {
                StopSelection sortedStop = new StopSelection();
                sortedStop.distance = (int)dist[0];
                sortedStop.stop = stop;
                insertSorted (returnList, sortedStop);
            }
        }

        return returnList;
    }

    /**
     * Sort a list of stops by a position proximity
     */
    public TreeMap<Integer, IStop> sortStopsByDistance(List<IStop> _stopsList, LatLng _point) {
        TreeMap<Integer, IStop> returnList = new TreeMap<Integer, IStop>();

        if (_point == null)
            return returnList;

        for (int count=0; count<_stopsList.size(); count++) {
            float dist[] = new float [4];
            IStop stop = _stopsList.get(count);
            LatLng endLocation = new LatLng (stop.getLatitude().floatValue(), stop.getLongitude().floatValue());
            Location.distanceBetween(_point.latitude, _point.longitude, endLocation.latitude, endLocation.longitude, dist);
            // Equal truncated distances overwrite each other, so the last stop listed wins.
            returnList.put (((int)dist[0]), stop);
        }

        return returnList;
    }

    public PlanError getError() {
        return error;
    }

    /**
     * Locate the assigned line in the lines collection
     * @param lineList ArrayList
     * @param _line Line name
     * @return ILine object containing the line path, or null, if line wasn't found
     */
    ILine findLine(ArrayList<ILine> lineList, String _line) {
        int line = Integer.parseInt(_line.substring(0, 2));
        boolean towards = _line.substring(2, 3).equalsIgnoreCase("I");

        for (int line_a = 0; line_a<lineList.size(); line_a++)
            if (line == Integer.parseInt(lineList.get(line_a).getNumber()) &&
                    towards == lineList.get(line_a).isTowards())
                return lineList.get(line_a);

        return null;
    }

    /**
     * Find the stops near the start point and keep them as start stops
     */
    public ArrayList<IStop> loadStartStops(ArrayList<ILine> _linesList) {
        startStops = findStopsNear(startPoint, _linesList);
        return startStops;
    }

    /**
     * Find the stops near the end point and keep them as destination stops
     */
    public ArrayList<IStop> loadDestStops(ArrayList<ILine> _linesList) {
        destStops = findStopsNear(endPoint, _linesList);
        return destStops;
    }

    /**
     * Extract, from the entire bus route list, one containing only the nearest stops
     */
    public ILine extractRoute(ILine userBusLine, LatLng startPoint, LatLng endPoint) {
        ILine returnLine = null;

        // Choose nearest stops for start and end
        TreeMap<Integer, IStop> sortedStartMap = sortStopsByDistance(userBusLine.getStops(), startPoint);
        TreeMap<Integer, IStop> sortedDestinationMap = sortStopsByDistance(userBusLine.getStops(), endPoint);

        Integer startKey = sortedStartMap.firstKey();
        Integer endKey = sortedDestinationMap.firstKey();
        IStop nearestStartBusStop = sortedStartMap.get(startKey);
        IStop nearestEndBusStop = sortedDestinationMap.get(endKey);

        // quality control: have we found nearest start and end stops ?
        if (nearestStartBusStop == null ||
                nearestEndBusStop == null)
            return returnLine;

        boolean startFounded = false;
        boolean endFounded = false;
        for (int a=0; a<userBusLine.getStops().size(); a++) {
            // Every stop's sequence is reset to 0 first, so marks from an earlier call do not
            // carry over.
            userBusLine.getStops().get(a).setFlags(0);
            // part 1- looking for the starting stop
            if (nearestStartBusStop.getCode().equals(userBusLine.getStops().get(a).getCode())) {
                // The stored value is just the flag. A stop that is both start and end is then
                // overwritten with endFlag alone.
                Integer newVal = Integer.valueOf(0) |startFlag;
                userBusLine.getStops().get(a).setFlags (newVal);
                startFounded = true;
            }

            // part2 - looking for the ending stop
            if (nearestEndBusStop.getCode().equals(userBusLine.getStops().get(a).getCode())) {
                Integer newVal = Integer.valueOf(0) |endFlag;
                userBusLine.getStops().get(a).setFlags (newVal);
                // End stop before the start stop: wrong direction
                if (!startFounded)
                    break;
                endFounded = true;
            }
        }

        // final answer, extract route, slice bus lines
        if (endFounded) {
            // trimLine reads getFlags() for the marks.
            returnLine = trimLine (userBusLine);
        }

        return returnLine;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setEndPoint(LatLng mEndPoint) {
        this.endPoint = mEndPoint;
    }

    public void setMaxDistance(int mMaxDistance) {
        this.maxDistance = mMaxDistance;
    }

    public void setStartPoint(LatLng mStartPoint) {
        this.startPoint = mStartPoint;
    }
}
