package com.melrovia.apps.QMoves;

import android.content.Context;

import app.common.FileLogger;
import app.map.MapRegionConfig;
import app.map.RoutePlanner;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.config.TransportPriorities;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds ranked route options between two points, either a direct ride on one line or a ride with
 * one transfer between two lines.
 */
public class MultiTransportRouteCalculator {
    /**
     * distance is the sort key for insertByDistance. It is filled from StopSelection.distance, so
     * smaller values sort first.
     */
    public class RouteStopBase {
        public int distance; // the distance of the stop from the searched point
    }

    /**
     * totalWeight is the transfer distance plus stopStepWeight for each stop ridden past the start
     * stop. Lower totals are preferred by findTransfer.
     */
    public class Transfer extends RouteStopBase {
        public IStop fromStop;
        public IStop toStop;
        public int totalWeight;
    }

    public class StopLine extends RouteStopBase {
        public IStop stop;
        public ILine line;
    }

    /**
     * When kind is 0, transfer is null, and weigh and insertCombination only read transfer when
     * kind is above 0.
     */
    public class RouteCombination {
        public StopLine startLine; // the line associated with stop close to the start point
        public StopLine destLine; // the line associated with stop close to the destination point
        public Transfer transfer; // the transfer stop (for transfer route)
        public int kind; // 0 - no transfer required, 1 - transfer required
        public int weight; // the route's weight (higher weights are sorted first)
    }

    private WeakReference<Context> contextRef = null;
    private RoutePlanner stopFinder = null;

    private static final String TAG = "MultiTransportRouteCalculator";
    /**
     * Cost added per stop ridden before a transfer. A transfer 3 stops past the start with
     * distance 150 totals 150 + 3 * 20 = 210.
     */
    private final int stopStepWeight = 20;

    public MultiTransportRouteCalculator(WeakReference<Context> _refContext) {
        // avoid strong referencing the caller contact in Java
        contextRef = _refContext;
        stopFinder = new RoutePlanner(_refContext);
    }

    /**
     * Keeps the list in ascending distance. The new item goes before the first item with an equal
     * or larger distance, so among ties the most recently inserted comes first.
     */
    private <T extends RouteStopBase> void insertByDistance(ArrayList<T> _list, T _dataItem) {
        for (int curidx = 0; curidx < _list.size(); curidx++) {
            if (_list.get(curidx).distance >= _dataItem.distance) {
                _list.add(curidx, _dataItem);
                return;
            }
        }
        _list.add(_dataItem);
    }

    /**
     * Keeps ascending totalWeight with the same tie rule. Since findTransfer scans forward and
     * takes index 0, the candidate further along the line wins a tie.
     */
    private void insertByTotalWeight(ArrayList<Transfer> _list, Transfer _dataItem) {
        for (int curidx = 0; curidx < _list.size(); curidx++) {
            if (_list.get(curidx).totalWeight >= _dataItem.totalWeight) {
                _list.add(curidx, _dataItem);
                return;
            }
        }
        _list.add(_dataItem);
    }

        /*
    We need to make sure that the source stop comes before destination stop of stop list
    */

    private boolean passesBetween(ILine line, IStop _originStop, IStop _destinationStop) {
        // Walks the line's stops in order and compares getCode values case-insensitively. It is
        // true only if the origin value appears before the destination value, and false if neither
        // appears. If both values are equal, the origin check runs first and gives true.
        List<IStop> stops = line.getStops();
        for (IStop stop : stops) {
            // encountered the start/origin station : telling us that we're passing between start and destination
            if (stop.getCode().equalsIgnoreCase(_originStop.getCode())) return true;
            // encountered the end/destination station : we missed the start/origin station (passed our destination)
            if (stop.getCode().equalsIgnoreCase(_destinationStop.getCode())) return false;
        }

        return false;
    }

    /**
     * Two entries match on transport type and line id; direction is not compared. A null or empty
     * list on either side gives false.
     */
    private boolean sharesLine(ArrayList<StopLine> lines1, ArrayList<StopLine> lines2) {
        boolean result = false;
        if ((null == lines1) || (lines1.isEmpty()) || (null == lines2) || (lines2.isEmpty())) {
            return false;
        }

        for (StopLine entryLine1 : lines1) {
            for (StopLine entryLine2 : lines2) {
                if ((entryLine1.line.getTransportType() == entryLine2.line.getTransportType())
                        && entryLine1.line.getLineId() == entryLine2.line.getLineId()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

        /*
    Get a list of stops by transport type, ready to be used for nearby stops search
    */

    private ArrayList<IStop> stopsOfTypes(ArrayList<TransportType> _transportTypeList) {
        // Returns null when the context has been collected. The result follows the order of the
        // type list, with duplicates kept, and is empty when no type has stops.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        ArrayList<IStop> stops = new ArrayList<IStop>();
        for (TransportType entry : _transportTypeList) {
            ITransportMng transMgr = TransportMngFactory.createTransportMng(entry, context);
            List<IStop> typeStops = transMgr.getStops();
            if (null != typeStops) {
                stops.addAll(typeStops);
            }
        }
        return stops;
    }

    /**
     * Each number carries a one-character direction flag followed by the line code. An "I" flag in
     * either case means towards. Null is returned when the context is gone or the list is null.
     */
    private ArrayList<ILine> findLinesByNumbers(TransportType _transType, ArrayList<String> _linesNumbers, String stopCode) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        if (_linesNumbers == null) {
            FileLogger.error(TAG, "getAssociatedLines: Null line numbers provided!");
            return null;
        }

        ITransportMng transMgr = TransportMngFactory.createTransportMng(_transType, context);
        ArrayList<ILine> lines = new ArrayList<ILine>();
        // Any exception for one entry, such as an empty string or a non-numeric code, is logged
        // and only that entry is skipped.
        for (String lineNumber : _linesNumbers) {
            try {
                if (null == lineNumber) {
                    continue;
                }
                // direction flag of the line
                boolean addTowards = lineNumber.substring(0, 1).equalsIgnoreCase("I");
                // remove the leading flag character from the line number
                String lineCode = lineNumber.substring(1);
                // if the line identifier is a valid code call an appropriate API
                int lineNumberInt = transMgr.isValidCode(lineCode) ? transMgr.getLineNumberByCode(lineCode) : Integer.parseInt(lineCode);
                // If the flagged direction does not list this stop, the opposite direction is
                // tried. A line is kept only if one of the two directions serves the stop.
                ILine line = transMgr.findLine(lineNumberInt, addTowards, true, true, false);
                // try the other direction if this one doesn't serve the stop
                if (!lineServesStop(line, stopCode)) {
                    line = transMgr.findLine(lineNumberInt, !addTowards, true, true, false);
                }
                if (lineServesStop(line, stopCode))
                {
                    lines.add(line);
                }
            }
            catch (Exception ex) {
                FileLogger.error(TAG, "getAssociatedLines: Exception while getting line from code " +lineNumber);
            }
        }
        return lines;
    }

    /**
     * Base plus transport rank plus a distance bonus of 100 - totalDistance / 10, which drops to 0
     * once the total reaches 1000. Direct example: base 3000, rank 5, distances 150 + 250 = 400
     * gives 3000 + 5 + 60 = 3065.
     */
    private int weigh(RouteCombination _combination, int _baseWeight, boolean _subUrban) {
        int weight = 0;

        if (_combination.kind == 0) {
            weight = _baseWeight + TransportPriorities.getTransportRank(_combination.startLine.line.getTransportType(), _subUrban);
        } else {
            // Transfer example: ranks 3 and 4 average to 3.5, and 3.5 + 2000 truncates to 2003.
            int transportWeight = TransportPriorities.getTransportRank(_combination.startLine.line.getTransportType(), _subUrban);
            transportWeight += TransportPriorities.getTransportRank(_combination.destLine.line.getTransportType(), _subUrban);

            // we average the transport rank because it shouldn't count as 2 times addition to the total weight
            weight = (int) ((transportWeight / 2.0f) + _baseWeight);
        }

        // The transfer distance is added only for kind above 0, since transfer is null otherwise.
        float distanceWeight = _combination.startLine.distance + _combination.destLine.distance + (_combination.kind > 0 ? _combination.transfer.distance : 0);
        // The bonus is truncated, not rounded. A total of 455 gives (int) 54.5 = 54.
        int scaledDistanceWeight = (distanceWeight / 10.0f >= 100) ? 0 : (int) (100 - (distanceWeight / 10.0f));
        weight += scaledDistanceWeight;
        return  weight;
    }

    /**
     * Returns combinations sorted by descending weight. Pairs that fail the allow flags, run the
     * wrong way, or have no reachable transfer are dropped.
     */
    private ArrayList<RouteCombination> buildCombinations(ArrayList<StopLine> _startLines, ArrayList<StopLine> _destLines, int _weightBase, boolean _subUrban,
        boolean _allowDifferentTransportation, boolean _allowDifferentLines, int _maxDistanceTransferConnection) {
        ArrayList<RouteCombination> results = new ArrayList<RouteCombination>();

        // loop through every line' stop close to the origin and every line' stop close to the destination
        boolean sameTransportation, sameLine;
        for (StopLine lineEntry1 : _startLines) {
            for (StopLine lineEntry2 : _destLines) {
                sameTransportation = lineEntry1.line.getTransportType() == lineEntry2.line.getTransportType();
                // sameLine also requires equal type, so sameLine always implies
                // sameTransportation.
                sameLine = (lineEntry1.line.getNumber().equalsIgnoreCase(lineEntry2.line.getNumber())) && (lineEntry1.line.isTowards() == lineEntry2.line.isTowards()) && (lineEntry1.line.getTransportType() == lineEntry2.line.getTransportType()) ;

                // conditions that need to be fulfilled in order to create a combination
                if (!sameTransportation && !_allowDifferentTransportation) {
                    continue;
                }
                if (!sameLine && !_allowDifferentLines) {
                    continue;
                }

                // the lines match - create a new combination if passes between origin and destination
                if (sameLine) {
                    // Skipped when the line reaches the destination stop before the origin stop.
                    if (!passesBetween(lineEntry1.line, lineEntry1.stop, lineEntry2.stop)) continue;
                    RouteCombination combination = new RouteCombination();
                    combination.startLine = lineEntry1;
                    combination.destLine = lineEntry2;
                    combination.kind = 0;
                    combination.transfer = null;
                    combination.weight = weigh(combination, _weightBase, _subUrban);
                    insertCombination(results, combination);
                } else {
                    // find a transfer stop close enough to the line of lineEntry1 and its nearest transfer stop to lineEntry2 - reduce distance!
                    RouteCombination combination = new RouteCombination();
                    combination.startLine = lineEntry1;
                    combination.destLine = lineEntry2;
                    Transfer transfer = findTransfer(lineEntry1, lineEntry2, _maxDistanceTransferConnection);
                    if (transfer == null) {
                        continue;
                    }
                    combination.transfer = transfer;
                    combination.kind = 1;
                    combination.weight = weigh(combination, _weightBase, _subUrban);
                    // insert into sorted position
                    insertCombination(results, combination);
                }
            }
        }

        return results;
    }

    /**
     * Index of the first stop whose getCode matches case-insensitively, or -1 if there is none.
     */
    private int indexOfStop(ILine _line, IStop _stop) {
        boolean found = false;

        List<IStop> stops = _line.getStops();
        int index;
        // loop until finding the stop
        for (index = 0; index < stops.size(); index++) {
            if (stops.get(index).getCode().equalsIgnoreCase(_stop.getCode())) {
                found = true;
                break;
            }
        }
        return !found ? -1 : index;
    }

    /**
     * Null when the context is gone or nothing is in range. It can still return an empty list when
     * no stop yields a line. Results are ascending by distance.
     */
    private ArrayList<StopLine> nearbyStopLines(LatLng _point, List<IStop> stopListToConsider, int _MaxDistance) {
        if (contextRef.get() == null) {
            return null;
        }

        ArrayList<StopSelection> nearbyStops = stopFinder.findStopsWithin(stopListToConsider, _point, _MaxDistance);
        if (nearbyStops.isEmpty()) {
            return null;
        }

        ArrayList<StopLine> results = new ArrayList<StopLine>();
        for (StopSelection stopEntry : nearbyStops) {
            IStop stop = stopEntry.stop;
            ArrayList<String> transferCodes = stop.getTransferCodeList();
            ArrayList<ILine> lines = findLinesByNumbers(stop.getTransportType(), transferCodes, stop.getCode());
            if (null == lines) {
                continue;
            }
            for (ILine line : lines) {
                StopLine stopLine = new StopLine();
                stopLine.stop = stop;
                stopLine.distance = stopEntry.distance;
                stopLine.line = line;
                // One entry per line id, direction and type. The entry from the first nearby stop
                // processed for that line is kept.
                if (!containsLine(results, stopLine)) {
                    insertByDistance(results, stopLine); // insert into sorted position
                }
            }
        }

        return results;
    }

    private ArrayList<RouteCombination> buildSameTypeCombinations(ArrayList<StopLine> _startLines, ArrayList<StopLine> _destLines, int _weightBase, boolean _subUrban) {
        ArrayList<RouteCombination> results = new ArrayList<RouteCombination>();

        // loop through every line near the origin and every line close to the destination
        for (StopLine lineEntry1 : _startLines) {
            for (StopLine lineEntry2 : _destLines) {
                // the lines are of the same type but not the same line number - create a new combination
                if ((lineEntry1.line.getTransportType() == lineEntry2.line.getTransportType()) && (!lineEntry1.line.getNumber().equalsIgnoreCase(lineEntry2.line.getNumber()))) {
                    RouteCombination combination = new RouteCombination();
                    combination.weight = _weightBase + TransportPriorities.getTransportRank(lineEntry1.line.getTransportType(), _subUrban);
                    combination.startLine = lineEntry1;
                    combination.destLine = lineEntry2;
                    // insert into sorted position
                    insertCombination(results, combination);
                }
            }
        }

        return results;
    }

    /**
     * Always searches the non-suburban transport list. The context is wrapped in a fresh
     * WeakReference only for this call.
     */
    static public ArrayList<StopSelection> findNearbyStops(Context _context, LatLng _point, int _rangeDistanceMeter) {
        ArrayList<TransportType> transportTypes = TransportPriorities.getTransports(false);
        ArrayList<IStop> stops = new ArrayList<IStop>();
        for (TransportType entry : transportTypes) {
            ITransportMng transMgr = TransportMngFactory.createTransportMng(entry, _context);
            List<IStop> typeStops = transMgr.getStops();
            if (null != typeStops) {
                stops.addAll(typeStops);
            }
        }

        RoutePlanner planner = new RoutePlanner(new WeakReference<Context>(_context));
        return planner.findStopsWithin(stops, _point, _rangeDistanceMeter);
    }

    /**
     * Keeps descending weight. On equal weight, two transfers order by smaller transfer distance
     * and two direct routes by smaller start distance. Otherwise the new element goes before the
     * equal ones.
     */
    private void insertCombination(ArrayList<RouteCombination> _list, RouteCombination _element) {
        int newWeight = _element.weight;
        for (int curidx = 0; curidx < _list.size(); curidx++) {
            int anotherWeight = _list.get(curidx).weight;
            if (anotherWeight > newWeight) {
                continue;
            }
            // on equal weight give priority to lower transfer distance
            if ((anotherWeight == newWeight) && (_list.get(curidx).kind > 0) && (_element.kind > 0) && (_list.get(curidx).transfer.distance < _element.transfer.distance)) {
                continue;
            }
            // on equal weight give priority to lower distance from the start point
            if ((anotherWeight == newWeight) && (_list.get(curidx).kind == 0) && (_element.kind == 0) && (_list.get(curidx).startLine.distance < _element.startLine.distance)) {
                continue;
            }
            _list.add(curidx, _element);
            return;
        }
        _list.add(_element);
    }

    /**
     * Matching ignores the stop: line id, direction and type alone identify a line.
     */
    private boolean containsLine(ArrayList<StopLine> _list, StopLine _itemToCheck) {
        boolean result = false;
        for (int curidx = 0; curidx < _list.size(); curidx++) {
            StopLine listBase = _list.get(curidx);

            if ((listBase.line.getLineId() == _itemToCheck.line.getLineId()) && (listBase.line.isTowards() == _itemToCheck.line.isTowards()) && (listBase.line.getTransportType() == _itemToCheck.line.getTransportType())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a fresh StopSelection for the first non-null entry the planner returns. Null when
     * stopFinder is null or nothing is within range.
     */
    private StopSelection nearestStopWithin(IStop _stop, int _maxDistance, ArrayList<IStop> _stopListToCheck) {
        if (stopFinder == null) {
            return null;
        }
        LatLng source = new LatLng(_stop.getLatitude().floatValue(), _stop.getLongitude().floatValue());
        ArrayList<StopSelection> available = stopFinder.findStopsWithin(_stopListToCheck, source, _maxDistance);
        // are there potential transfer stops?
        if (available.isEmpty()) {
            return null;
        }

        for (StopSelection transferEntry : available) {
            IStop stopEntry = transferEntry.stop;
            int distance = transferEntry.distance;

            if (stopEntry == null) {
                continue; // ignore empty gaps in the transfer stop list
            }

            StopSelection entry = new StopSelection();
            entry.distance = distance;
            entry.stop = stopEntry;
            return entry;
        }

        return null;
    }

    /*
    Finds a transfer stop point between given line combination
    */
    private Transfer findTransfer(StopLine _startStopLine, StopLine _destinationStopLine, int _maxDistance) {
        // Returns the lowest-totalWeight transfer, or null if either stop is not on its line or no
        // candidate is within _maxDistance.
        ILine startLine = _startStopLine.line;
        List<IStop> startLineStops = startLine.getStops();
        IStop startStop = _startStopLine.stop;
        int startLineIndex = indexOfStop(startLine, startStop); // now we know where we stand
        if (startLineIndex == -1) {
            return null; // coudln't find stop
        }

        ILine destinationLine = _destinationStopLine.line;
        List<IStop> destLineStops = destinationLine.getStops();
        IStop destStop = _destinationStopLine.stop;
        int destLineIndex = indexOfStop(destinationLine, destStop); // now we know where we stand
        if (destLineIndex == -1) {
            return null; // coudln't find stop
        }

        // transfer candidates - the destination line' stops before the destination stop
        ArrayList<IStop> excludedStops = new ArrayList<IStop>();
        for (int curidx = 0; curidx < destLineIndex; curidx++) {
            excludedStops.add(destLineStops.get(curidx));
        }

        ArrayList<Transfer> transferStops = new ArrayList<Transfer>();
        // advance through the stops of the first route from the start stop and look for candidates within range
        for (int curidx = startLineIndex; curidx < startLineStops.size(); curidx++) {
            IStop stopEntry = startLineStops.get(curidx);
            StopSelection transferEntry = nearestStopWithin(stopEntry, _maxDistance, excludedStops);
            if (transferEntry != null) {
                Transfer entry = new Transfer();
                entry.fromStop = stopEntry;
                entry.toStop = transferEntry.stop;
                entry.distance = transferEntry.distance;
                entry.totalWeight = entry.distance + (curidx - startLineIndex) * stopStepWeight; // prefer transfer involving less stops
                insertByTotalWeight(transferStops, entry); // insert into sorted position
            }
        }

        return transferStops.size() > 0 ? transferStops.get(0) : null;
    }

    /**
     * Exact, case-sensitive comparison of each stop's getCode with stopCode.
     */
    private boolean lineServesStop(ILine line, String stopCode) {
        boolean result = false;
        List<IStop> stops = line.getStops();
        for (IStop stopEntry : stops) {
			if (stopEntry.getCode().equals(stopCode)) {
                result = true;
                break;
            }
        }

        return result;
    }

        /*
        Calculates the route combinations between the start point and the destination point
    */
    public ArrayList<MultiTransportRouteCalculator.RouteCombination> calculateRoutes(LatLng _startPoint, LatLng _destinationPoint,
                                                                                     boolean _startPointIsUrban, boolean _destinationPointIsUrban) {
        // consider suburban transports unless both the starting point and the destination point are urban
        boolean subUrban = (!(_destinationPointIsUrban && _startPointIsUrban));

        // Null when the context has been collected, or when no start or destination stops are
        // found.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // collect the stops of all considered transport types
        ArrayList<TransportType> transportIds = TransportPriorities.getTransports(subUrban);
        ArrayList<IStop> availableStops = stopsOfTypes(transportIds);

        // try to find nearby stops - widen the range until found (up to 10 times while the result is empty)
        int retryCount = 0;
        // Each pass widens the radius by step. For example, a start of 500 with a step of 250
        // searches 500, then 750, then 1000.
        int maxDistance = MapRegionConfig.getMaxStopDistance(context, _startPointIsUrban);
        ArrayList<StopLine> startStops = null;
        int step = MapRegionConfig.getDistanceStep(context, _startPointIsUrban);
        while (((startStops == null) || startStops.isEmpty()) && (retryCount < 10)) {
            startStops = nearbyStopLines(_startPoint, availableStops, maxDistance);
            retryCount++;
            maxDistance += step;
        }

        // startStops can still be null here when nothing was in range after the last pass.
        if ((startStops == null) || startStops.isEmpty()) {
            return null;
        }

        // loop until found all routes close to the origin then find all routes close to the destination stop
        retryCount = 0;
        maxDistance = MapRegionConfig.getMaxStopDistance(context, _destinationPointIsUrban);
        ArrayList<StopLine> destStops = null;
        step = MapRegionConfig.getDistanceStep(context, _destinationPointIsUrban);
        int maxAttempts = 10;
        int extraRetryCount = 2;
        // After the first non-empty result, up to two more widening passes look for a line shared
        // with the start stops, all within maxAttempts passes. A shared line ends the search at
        // once. The widest pass's result is the one kept.
        while (((destStops == null) || destStops.isEmpty() || (extraRetryCount > 0)) && (retryCount < maxAttempts)) {
            destStops = nearbyStopLines(_destinationPoint, availableStops, maxDistance);
            retryCount++;
            maxDistance += step;
			if ((destStops != null) && (!destStops.isEmpty())) {
                if (sharesLine(startStops, destStops)) {
                    extraRetryCount = 0;
                } else {
                    extraRetryCount--;
                }
            }
        }
        if ((destStops == null) || destStops.isEmpty()) {
            return null; // no close stops
        }

        // combine and (find transfer if necessary)
        ArrayList<RouteCombination> combinations = new ArrayList<RouteCombination>();

        // Upper bound for the distance between a start-line stop and its transfer stop.
        int acceptableTransferDistance = MapRegionConfig.getMaxTransferDistance(context);

        // first - same lines only
        combinations.addAll(buildCombinations(startStops, destStops, 3000, subUrban, false, false, acceptableTransferDistance));
        if (combinations.size() > 0) {
            return combinations;
        }

        // then - different lines of the same transport type
        combinations.addAll(buildCombinations(startStops, destStops, 2000, subUrban, false, true, acceptableTransferDistance));
        if (combinations.size() > 0) {
            return combinations;
        }

        // one final attempt - different transport types too
        combinations.addAll(buildCombinations(startStops, destStops, 1000, subUrban, true, true, acceptableTransferDistance));
        return combinations;
    }
}
