package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;
import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a transport's lines and stops from XML resources named after mTransportIdPrefix:
 * line_list, line_list_night, all_stops, and one file per line and direction. Every lookup goes
 * through mContext, so it and mTransportType must be set before any method here runs.
 */
public abstract class GenericTransportMng implements ITransportMng {

    //Prefix used to build the names of the xml resources of this transport
    protected String mTransportIdPrefix;
    protected TransportMngFactory.TransportType mTransportType;
    protected Context mContext;

    public GenericTransportMng() {
        // Resource names then look like "_line_list". mContext and mTransportType stay null here.
        mTransportIdPrefix = "_";
    }


    @Override
    public abstract boolean hasRealTime();
    /**
     * Only the day line list is searched. The first entry whose number text equals line_number,
     * ignoring case, wins in either direction. Returns "" when nothing matches. Because the
     * comparison is on text, "07" would not match 7.
     */
    private String findLineName(int line_number, boolean towards) {

        String lineName = "";

        //Get the line name from the line list
        ArrayList<ILine> lines = getLines(false, getLineListResourceId(false));
        Iterator<ILine> it = lines.iterator();

        while (it.hasNext()) {

            ILine currentLine = it.next();
            if (currentLine.getNumber().equalsIgnoreCase(String.valueOf(line_number)))
            {
                lineName = currentLine.getName();
                break;
            }

        }

        return lineName;
    }

    /**
     * Calculate the remaining time to arrive approx. to a list of Lines
     *
     * @param _lineList List of lines to check time to stop
     * @param _stop     stop to arrive
     * @return a Map with lineId and remainingTime
     */
    private Map<Integer,Integer> calculateStopTimes(List<ILine> _lineList, IStop _stop, Context _context) {

        Map<Integer, Integer> linesHashMap = new HashMap<>();
        TimeCalculator timeCalculator = new TimeCalculator(_context, _stop.getTransportType());

        for (ILine line : _lineList)
        {

            if (line != null && line.getNumber()!= null) {

                // The time is computed for the stop's getCode() value, the same field
                // groupLinesByStop keys its map by.
                int remainingTime = timeCalculator.calculateTime(line.getLineId(), _stop.getCode(), line.isTowards());
                // The map is keyed by getLineId(), so two lines with the same id keep only the
                // last computed time.
                linesHashMap.put(line.getLineId(), remainingTime);

            }
        }
        return linesHashMap;

    }
    /**
     * Insert transfer in the transfer list ordered by remainingTime
     *
     * @param _list     transfer list
     * @param _transfer transfer to insert
     */
    private void insertSortedTransfer(List<TransfersInfo> _list, TransfersInfo _transfer) {

        if (_list.size() == 0) {
            _list.add(_transfer);
            return;
        }

        //Put the first arrival in the first place
        for (int i = 0; i < _list.size(); i++) {

            // The strict greater-than puts a new transfer after any existing ones with the same
            // time, so ties keep arrival order. Example: times 3, 5, 9 plus a new 5 give 3, 5, 5
            // (new), 9.
            if (_list.get(i).minutesToNextTransport > _transfer.minutesToNextTransport) {
                _list.add(i, _transfer);
                return;
            }

        }
        //Add trasfer if the time is the biggest
        _list.add(_list.size(), _transfer);

    }
    /**
     * Returns the resourceId of the line file
     *
     * @param line     Line number
     * @param torwards Whether it goes towards or it comes back
     * @return Line resource file id to be read
     */
    private int getLineResourceId(Integer line, boolean torwards) {
        int lineId = -1;

        String Id = mTransportIdPrefix + (torwards == true ? "i" : "v") + line.toString();

        try {
            // getIdentifier returns 0 for a missing resource, so -1 only appears when the lookup
            // itself throws. Callers hand either value straight to getXml.
            lineId = mContext.getResources().getIdentifier(Id, "xml", mContext.getPackageName());
        } catch (Exception e) {
            //Resource lookup failed, keep -1
        }

        return lineId;
    }

    /**
     * Calculates remaining time of approx. in minutes, of a transport in a stop transport
     * @param _context Context
     * @param _transportType Transport type
     * @param _lineId line int id used to fetch frequencies
     * @param _stopCode code of the stop
     * @param _towards if the direction is towards or not
     * @return remaining time in minutes
     */
    @Override
    public int getMinutesToArrival(Context _context, TransportMngFactory.TransportType _transportType, int _lineId, String _stopCode, boolean _towards) {

        // A new TimeCalculator is built on each call, for the given type rather than
        // mTransportType.
        TimeCalculator timeCalculator = new TimeCalculator(_context, _transportType);
        return timeCalculator.calculateTime(_lineId, _stopCode, _towards);


    }

    /**
     * Retrieves the resource id of the xml with all the stops of the transport
     *
     * @return resource id, -1 on error
     */
    @Override
    public int getAllStopsResourceId(){

        int resourceId = -1;

        try {
            String Id = mTransportIdPrefix + "all_stops";

            // With the default prefix the name is "_all_stops". A missing resource yields 0 from
            // getIdentifier, so 0 is possible as well as -1.
            resourceId =  mContext.getResources().getIdentifier(Id, "xml", mContext.getPackageName());

        } catch (Exception e){
            //Resource lookup failed, keep -1
        }

        return resourceId;

   }
    @Override
    public ILine findLineById(int _line_number, boolean towards, String shortName)
    {
        ILine currentLine = TransportLineFactory.createLine(mTransportType);

        XmlResourceParser lineXmlFile = mContext.getResources().getXml(getLineResourceId(_line_number, towards));

        currentLine.setNumber(String.valueOf(_line_number));
        currentLine.setTowards(towards);
        currentLine.setShortName(shortName);
        try {
            // The first next() steps off START_DOCUMENT, so the loop starts on the root tag.
            lineXmlFile.next();
            int eventType = lineXmlFile.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each marker becomes a stop in file order. Its transfers text is followed by a
                // space and the getDestination() of the line being built.
                if (eventType == XmlPullParser.START_TAG && lineXmlFile.getName().equalsIgnoreCase("marker")) {
                    IStop stop = TransportStopFactory.createStop(mTransportType);
                    stop.setCode(lineXmlFile.getAttributeValue(null, "codigo"));
                    stop.setName(lineXmlFile.getAttributeValue(null, "label"));
                    stop.setTransferCodes(lineXmlFile.getAttributeValue(null, "transfers") + " " + currentLine.getDestination());
                    // parseFloat throws NumberFormatException on a missing or non-numeric
                    // attribute. Only XmlPullParserException and IOException are caught, so that
                    // exception leaves this method.
                    stop.setLatitude(Float.parseFloat(lineXmlFile.getAttributeValue(null, "lat")));
                    stop.setLongitude(Float.parseFloat(lineXmlFile.getAttributeValue(null, "lng")));
                    currentLine.addStop(stop);
                }
                eventType = lineXmlFile.next();
            }
        } catch (XmlPullParserException e) {
            // A parse or read error ends the loop, and the stops gathered so far are returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lineXmlFile.close();
        }

        return currentLine;
    }
    /**
     * Tells whether the line is in the night line list
     *
     * @param lineNumber Line number has to be int for all the app coherence
     * @return True/False
     */
    @Override
    public boolean isNightLine(int lineNumber) {
        // Without real time, every line is reported invalid and no file is opened.
        if (!hasRealTime()) {
            return false;
        }

        String lineNr;
        boolean bReturn = false;

        // The list checked is the night list from getLineListResourceId(true).
        XmlResourceParser xpp = mContext.getResources().getXml(getLineListResourceId(true));

        try {
            xpp.next();
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("line")) {

                    lineNr = xpp.getAttributeValue(null, "number");

                    if (lineNr.length() > 0) {
                        // A non-numeric number attribute throws NumberFormatException, which the
                        // catch blocks below do not cover.
                        int lineValue = Integer.parseInt(lineNr);
                        if (lineValue == lineNumber) {
                            bReturn = true;
                            break;
                        }
                    }
                }

                eventType = xpp.next();
            }
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            xpp.close();
        }
        return bReturn;

    }

    @Override
    public String getNewsUrl(Context _context) {

        //Get the Id of the transport from TransportMngFactory
        int transportId = TransportMngFactory.getTransportId(_context, getTransportType() );

        //Get value of the newsUrlTransportBasename config parameter
        String newsBaseUrl = AppConfigReader.getConfigValue(_context, AppConfigReader.newsUrlTransportBasename);

        //Return the config value for the basename followed by the id of the transport
        return AppConfigReader.getConfigValue(_context ,newsBaseUrl + Integer.toString(transportId));

    }


    @Override
    public ILine findLine(int _lineId, boolean _towards, boolean _getStopInfo, boolean _getPath, boolean _getTimeTable) {
        ILine currentLine = TransportLineFactory.createLine(mTransportType);
        String lineNr;
        String lineTwd;
        ArrayList<Integer> resources = new ArrayList<Integer>();
        resources.add(getLineListResourceId(false));
        if (hasRealTime())
            resources.add(getLineListResourceId(true));

        // The day list is searched first, and the night list only when hasRealTime(). The first
        // row with this number and direction wins. Errors are caught per file, so the next file is
        // still read.
        for (Integer arrayListLines : resources) {

            XmlResourceParser xpp = mContext.getResources().getXml(arrayListLines);

            try {
                xpp.next();
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("line")) {

                        lineNr = xpp.getAttributeValue(null, "number");

                        if (null != lineNr && lineNr.length() > 0) {
                            int intlineNr = Integer.parseInt(lineNr);
                            if (intlineNr == _lineId)
                            {

                                lineTwd = xpp.getAttributeValue(null, "towards");
                                // Only "1" means towards. Any other value, including "0", is the
                                // return direction.
                                boolean lineTowards = lineTwd.equalsIgnoreCase("1");
                                if (lineTowards == _towards) {
                                    currentLine.setTowards(lineTowards);
                                    currentLine.setNumber(xpp.getAttributeValue(null, "number"));
                                    currentLine.setName(xpp.getAttributeValue(null, "name"));
                                    currentLine.setShortName(xpp.getAttributeValue(null, "nameshort"));
                                    if (_getStopInfo) {
                                        //Get line info + path information
                                        ILine fullLine = findLineByDirection(Integer.parseInt(currentLine.getNumber()), currentLine.isTowards(), _getPath, currentLine.getShortName(), _getTimeTable);
                                        if (fullLine != null) {
                                            currentLine.setStops(fullLine.getStops());
                                            currentLine.setPath(fullLine.getPath());
                                            currentLine.setPathOverlay(fullLine.getPathOverlay());
                                        }
                                    }
                                    return currentLine;

                                }

                            }


                        }
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                xpp.close();
            }
        }

        // When nothing matches, the line fresh from the factory is returned, with no number or
        // stops set.
        return currentLine;
    }

    @Override
    public abstract int getResourceId(TransportResourceType type);

    @Override
    public List<TransfersInfo> getTransfers(IStop _stop, Context _context) {

        //Group PassStops by ids StopCode
        ArrayList<IStop> stopsList = new ArrayList<IStop>();
        stopsList.add(_stop);

        Map<String,List<ILine>> linesHashMap = groupLinesByStop(stopsList, true);
        // The map is empty only when the stop's getTransferCodes() was empty, meaning it has no transfer
        // lines. Callers then get null, not an empty list.
        if (linesHashMap.isEmpty())
            return null;


        // groupLinesByStop keys its result by getCode(), so the same value is used to read it
        // back.
        List<ILine> linesList = linesHashMap.get(_stop.getCode());
        if (linesList == null)
            return null;

        //Calculate Times from the current instance for every stop
        Map<Integer,Integer> linesResorted = calculateStopTimes(linesList, _stop, _context);
        List<TransfersInfo> retList = new ArrayList<>();
        //Insert the lines with a calculated time, sorted by time
        for (int i=0; i<linesList.size(); i++) {

            TransfersInfo mTransfer = new TransfersInfo();
            ILine currentLine = linesList.get(i);
            mTransfer.line = currentLine;

            if (currentLine != null && currentLine.getNumber()!= null) {
                // Lines that calculateStopTimes skipped (null line or null number) get no time and
                // are dropped, so the result can be shorter than linesList.
                if (linesResorted.containsKey(mTransfer.line.getLineId())) {
                    mTransfer.minutesToNextTransport = linesResorted.get(mTransfer.line.getLineId());
                    insertSortedTransfer(retList, mTransfer);
                }
            }

        }
        // The result is ordered by minutesToNextTransport ascending, with ties kept in linesList
        // order.
        return retList;

    }



    @Override
    public ILine findLineByNumber(String _lineNumber, boolean _getStopInfo, boolean _getPath, boolean _towards, boolean _getTimeTable) {
        ILine currentLine = TransportLineFactory.createLine(mTransportType);
        String lineNr;
        String lineTwd;
        ArrayList<Integer> resources = new ArrayList<Integer>();
        resources.add(getLineListResourceId(false));
        if (hasRealTime())
            resources.add(getLineListResourceId(true));

        // The day list is searched first, and the night list only when hasRealTime(). The first
        // matching row wins. Parse errors are caught per file, so the next file is still read.
        for (Integer arrayListLines : resources) {

            XmlResourceParser xpp = mContext.getResources().getXml(arrayListLines);

            try {
                xpp.next();
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("line")) {

                        lineNr = xpp.getAttributeValue(null, "nameshort");
                        Boolean currentTowards = true;

                        lineTwd = xpp.getAttributeValue(null, "towards");
                        if (lineTwd.equalsIgnoreCase("0"))
                            currentTowards = false;

                        // Lines are matched on the nameshort attribute, not on number. For
                        // matching, only "0" counts as the return direction, and any other value
                        // matches _towards == true.
                        if (null != lineNr && lineNr.length() > 0 && currentTowards == _towards && lineNr.equalsIgnoreCase(_lineNumber)) {

                            currentLine.setNumber(xpp.getAttributeValue(null, "number"));
                            currentLine.setName(xpp.getAttributeValue(null, "name"));
                            lineTwd = xpp.getAttributeValue(null, "towards");
                            boolean lineTowards = lineTwd.equalsIgnoreCase("1");
                            currentLine.setTowards(lineTowards);
                            currentLine.setShortName(xpp.getAttributeValue(null, "nameshort"));

                            if (_getStopInfo) {
                                //Get line info + path information
                                ILine fullLine = findLineByDirection(Integer.parseInt(currentLine.getNumber()), currentLine.isTowards(), _getPath, currentLine.getShortName(), _getTimeTable);
                                if (fullLine != null) {
                                    currentLine.setStops(fullLine.getStops());
                                    currentLine.setPath(fullLine.getPath());
                                    currentLine.setPathOverlay(fullLine.getPathOverlay());
                                }
                            }
                           return currentLine;

                        }
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                xpp.close();
            }
        }

        // When no row matches, the line fresh from the factory is returned instead of null.
        return currentLine;

    }

    /**
     * Returns the transport type of the transportManager
     *
     * @return Transport type
     */
    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return mTransportType;

    }
    @Override
    public Map<String,List<ILine>> groupLinesByStop(List<IStop> _passStopList, boolean _getSchedule)
    {
        // A null list gives null. Stops with an empty getTransferCodes() get no entry at all.
        if (_passStopList == null)
            return null;

        Map<String,List<ILine>> linesHashMap = new HashMap<>();
        for (int i = 0; i < _passStopList.size(); i++) {

            //If the stop has no transfer lines, continue
            String transferCodes = _passStopList.get(i).getTransferCodes();
            if (transferCodes.length() <= 0)
                continue;

            // getTransferCodes() holds transfer line numbers separated by single spaces. For example, "3
            // 7 12" gives three lookups.
            String linesArray[] = transferCodes.split(" ");
            List<ILine> linesList = new ArrayList<>();
            for (String transferLineNumber : linesArray) {

                IStop.TransferLineInfo transferInfo = _passStopList.get(i).getTransferInfo(transferLineNumber);
                if (transferInfo == null)
                    continue;

                ILine lineFound = findLineByNumber(transferInfo.lineNumber, false, false, transferInfo.lineTowards, _getSchedule);

                if (lineFound != null)
                {
                    // The direction from the transfer info overrides the one read from the line
                    // list.
                    lineFound.setTowards(transferInfo.lineTowards);
                    linesList.add(lineFound);
                }
            }
            // The map is keyed by the stop's getCode(). Stops sharing that value overwrite each
            // other, and the last one is kept. A stop whose lookups all fail still gets an empty
            // list.
            linesHashMap.put(_passStopList.get(i).getCode(), linesList);

        }
        return linesHashMap;
    }

    @Override
    public ILine findLineByIndex(int _lineIndex, boolean _towards, String _shortName)
    {
        ILine currentLine = TransportLineFactory.createLine(mTransportType);

        //The line file resource is named {prefix}{i|v}{lineNumber}
        XmlResourceParser lineXmlFile = mContext.getResources().getXml(getLineResourceId(_lineIndex, _towards));

        currentLine.setNumber(String.valueOf(_lineIndex));
        currentLine.setTowards(_towards);
        currentLine.setShortName(_shortName);
        // A new list replaces any existing frequencies, so the adds below go to a list belonging
        // to this line only.
        currentLine.setFrequencies(new ArrayList<Frequency>());
        try {
            lineXmlFile.next();
            int eventType = lineXmlFile.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (lineXmlFile.getName().equalsIgnoreCase("marker")) {
                        IStop stop = TransportStopFactory.createStop(mTransportType);
                        stop.setCode(lineXmlFile.getAttributeValue(null, "codigo"));
                        stop.setName(lineXmlFile.getAttributeValue(null, "label"));
                        stop.setTransferCodes(lineXmlFile.getAttributeValue(null, "transfers") + " " + currentLine.getDestination());
                        // freqid is stored in the frequencies id field, and seconds_to_here, parsed
                        // as an int, in the order field.
                        stop.setFrequenciesId(lineXmlFile.getAttributeValue(null, "freqid"));
                        stop.setLatitude(Float.parseFloat(lineXmlFile.getAttributeValue(null, "lat")));
                        stop.setLongitude(Float.parseFloat(lineXmlFile.getAttributeValue(null, "lng")));
                        stop.setSecondsToHere(Integer.parseInt(lineXmlFile.getAttributeValue(null, "seconds_to_here")));
                        currentLine.addStop(stop);
                    }
                    else if (lineXmlFile.getName().equalsIgnoreCase("frequency"))
                    {
                        Frequency frequency = new Frequency();
                        frequency.id = lineXmlFile.getAttributeValue(null, "id");
                        frequency.day = lineXmlFile.getAttributeValue(null, "day");
                        frequency.timeStart = lineXmlFile.getAttributeValue(null, "time_start");
                        frequency.timeEnd = lineXmlFile.getAttributeValue(null, "time_end");
                        frequency.frequency = lineXmlFile.getAttributeValue(null, "freq");
                        frequency.timeLast = lineXmlFile.getAttributeValue(null, "time_last");
                        currentLine.getFrequencies().add(frequency);
                    }

                }
                eventType = lineXmlFile.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lineXmlFile.close();
        }

        return currentLine;
    }

    /**
     * Returns the news color of this transport
     *
     * @param _context Activity context
     * @return news color resource
     */
    @Override
    public int getNewsColor(Context _context)
    {
        // Builds a second manager of the same type through the factory with _context and asks it
        // for the NEWS_COLOR resource id.
        return TransportMngFactory.createTransportMng(getTransportType(), _context).getResourceId(TransportResourceType.NEWS_COLOR);
    }
    /**
     * Retrieves the resource id of the line list xml of the transport
     *
     * @param _nightTimeLines whether to use the night lines list
     * @return resource id, -1 on error
     */
   @Override
   public int getLineListResourceId(boolean _nightTimeLines)
   {
       int resourceId = -1;

       try {
           // With the default prefix these are "_line_list" and "_line_list_night". A missing
           // resource gives 0; -1 only appears if the lookup throws.
           String Id = _nightTimeLines? mTransportIdPrefix + "line_list_night" : mTransportIdPrefix + "line_list";

           resourceId =  mContext.getResources().getIdentifier(Id, "xml", mContext.getPackageName());

       } catch (Exception e){
           //Resource lookup failed, keep -1
       }

       return resourceId;

   }
    /**
     * Function to retrieve stop details using lineNumber and lineTowards.
     *
     * @param _lineNumber line number
     * @param _towards line direction to look in first
     * @param _stopCode code of the stop to find
     * @param _getTimetable whether to read the timetable of the stops
     * @return the stop found, or null
     */
    @Override
    public IStop findStop(int _lineNumber, boolean _towards, String _stopCode, boolean _getTimetable) {
        IStop currentStop = null;
        ILine currentLine = null;

        boolean stopFound = false;
        int retry = 0;
        boolean bFinish = false;
        // At most two passes are made: the requested direction, then the opposite one. If neither
        // direction holds the stop, null is returned.
        while (!bFinish) {
            retry++;
            currentLine = findLine(_lineNumber, _towards, true /*getStopInfo*/, false /*getPath*/, _getTimetable);

            if (currentLine != null) {
                for (int i = 0; i < currentLine.getStops().size(); i++) {

                    // The first stop whose getCode() equals _stopCode, ignoring case, is taken.
                    // Later stops are still walked but never replace it.
                    if (!stopFound && currentLine.getStops().get(i).getCode().equalsIgnoreCase(_stopCode)) {
                        currentStop = currentLine.getStops().get(i);
                        bFinish = true;   //finish the search
                        stopFound = true;
                    }
                }
                //If we couldnt find it, retry by means of inverting towards value. Else WE finish the search (bFinish)
                if (!stopFound && retry < 2) {
                    _towards = !_towards;
                } else {
                    bFinish = true;
                }
            }
        }
        return currentStop;
    }
    /**
     * Reads a line file with its stops and optionally its path and timetables
     *
     * @param _lineNumber line number
     * @return the line read
     */
    @Override
    public ILine findLineByDirection(int _lineNumber, boolean _towards, boolean _getPath, String _shortName, boolean _getTimetable) {

        ILine currentLine = TransportLineFactory.createLine(mTransportType);

        //The line file resource is named {prefix}{i|v}{lineNumber}
        XmlResourceParser lineXmlFile = mContext.getResources().getXml(getLineResourceId(_lineNumber, _towards));

        currentLine.setNumber(String.valueOf(_lineNumber));
        currentLine.setTowards(_towards);
        currentLine.setShortName(_shortName);
        // The name is looked up by number alone, so both directions of a line get the same name.
        currentLine.setName(findLineName(_lineNumber, _towards));

        try {
            lineXmlFile.next();
            int eventType = lineXmlFile.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (lineXmlFile.getName().equalsIgnoreCase("marker")) {
                        IStop newStop = TransportStopFactory.createStop(mTransportType);
                        newStop.setCode(lineXmlFile.getAttributeValue(null, "codigo"));
                        newStop.setLatitude(Float.parseFloat(lineXmlFile.getAttributeValue(null, "lat")));
                        newStop.setLongitude(Float.parseFloat(lineXmlFile.getAttributeValue(null, "lng")));
                        newStop.setName(lineXmlFile.getAttributeValue(null, "label"));
                        newStop.setTransferCodes(lineXmlFile.getAttributeValue(null, "transfers"));
                        // Each timetable attribute goes into its own timetable field. A missing
                        // attribute becomes "".
                        if (_getTimetable) {
                            String workingDay = lineXmlFile.getAttributeValue(null, "workingday");
                            if (workingDay == null)
                                workingDay = "";
                            newStop.setTimeTableWorkingDay(workingDay);
                            String saturday = lineXmlFile.getAttributeValue(null, "saturday");
                            if (saturday == null)
                                saturday = "";
                            newStop.setTimeTableSaturday(saturday);
                            String sunday = lineXmlFile.getAttributeValue(null, "sunday");
                            if (sunday == null)
                                sunday = "";
                            newStop.setTimeTableSunday(sunday);
                            String mondayThursday = lineXmlFile.getAttributeValue(null, "mondaythursday");
                            String friday = lineXmlFile.getAttributeValue(null, "friday");
                            //If the entry is not null
                            if (mondayThursday != null)
                                newStop.setTimeTableMondayToThursday(mondayThursday);
                            else
                                newStop.setTimeTableMondayToThursday("");
                            if (friday != null)
                                newStop.setTimeTableFridays(friday);
                            else
                                newStop.setTimeTableFridays("");
                        }else
                        {
                            // Without timetables, all five fields are still set, each to "".
                            newStop.setTimeTableWorkingDay("");
                            newStop.setTimeTableSaturday("");
                            newStop.setTimeTableSunday("");
                            newStop.setTimeTableMondayToThursday("");
                            newStop.setTimeTableFridays("");
                        }
                        currentLine.addStop(newStop);
                    }
                    else if (lineXmlFile.getName().equalsIgnoreCase("point")) {
                        // Points are read only when _getPath is set. Each point goes into both
                        // getPath() and getPathOverlay(), so both must return non-null lists.
                        if (_getPath)
                        {
                            // Coordinates pass through float before widening to double. Near 40
                            // degrees a float steps by about 0.000004, so finer digits are lost.
                            double lat = Float.parseFloat(lineXmlFile.getAttributeValue(null, "lat"));
                            double lng = Float.parseFloat(lineXmlFile.getAttributeValue(null, "lng"));
                            currentLine.getPath().add(new LatLng(lat, lng));
                            currentLine.getPathOverlay().add(new LatLng(lat,lng));
                        }
                    }
                }

                eventType = lineXmlFile.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lineXmlFile.close();
        }
        return currentLine;
    }

    @Override
    public ArrayList<ILine> getLines(boolean _getStopsInfo, int _resource) {

        ArrayList<ILine> lines = new ArrayList<>();


        // _resource is an xml resource id, such as the one getLineListResourceId returns.
        XmlResourceParser lineListXmlFile = mContext.getResources().getXml(_resource);
        try {
            lineListXmlFile.next();
            int eventType = lineListXmlFile.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (lineListXmlFile.getName().equalsIgnoreCase("line")) {
                        ILine currentLine = TransportLineFactory.createLine(mTransportType);
                        currentLine.setNumber(lineListXmlFile.getAttributeValue(null, "number"));
                        currentLine.setName(lineListXmlFile.getAttributeValue(null, "name"));
                        String lineTwd = lineListXmlFile.getAttributeValue(null, "towards");
                        // Only "1" counts as towards.
                        boolean lineTowards = lineTwd.equalsIgnoreCase("1");
                        currentLine.setTowards(lineTowards);
                        currentLine.setShortName(lineListXmlFile.getAttributeValue(null, "nameshort"));
                        if (_getStopsInfo) {
                            //Get the stops of the line
                            ILine fullLine = findLineByDirection(Integer.parseInt(currentLine.getNumber()), currentLine.isTowards(), false, currentLine.getShortName(), false);
                            if (fullLine != null) {
                                currentLine.setStops(fullLine.getStops());
                            }
                        }

                        lines.add(currentLine);

                    }

                }

                eventType = lineListXmlFile.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lineListXmlFile.close();
        }
        return lines;
    }
    @Override
    public ArrayList<IStop> getStops() {
        ArrayList<IStop> stops = new ArrayList<>();
        IStop currentStop;

        XmlResourceParser lineListXmlFile = mContext.getResources().getXml(getAllStopsResourceId());
        try {
            lineListXmlFile.next();
            int eventType = lineListXmlFile.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && lineListXmlFile.getName().equalsIgnoreCase("stop")) {
                    currentStop = TransportStopFactory.createStop(mTransportType);
                    currentStop.setCode(lineListXmlFile.getAttributeValue(null, "code"));
                    currentStop.setLatitude( Float.parseFloat(lineListXmlFile.getAttributeValue(null, "lat")));
                    currentStop.setLongitude(Float.parseFloat(lineListXmlFile.getAttributeValue(null, "lng")));
                    currentStop.setName(lineListXmlFile.getAttributeValue(null, "name"));
                    currentStop.getLineNumbers().add(lineListXmlFile.getAttributeValue(null, "line"));
                    // Boolean.parseBoolean is true only for "true" in any case. A "1" here reads
                    // as false, unlike the line lists, which treat "1" as towards.
                    currentStop.setTowards(Boolean.parseBoolean(lineListXmlFile.getAttributeValue(null, "towards")));
                    currentStop.setTransferCodes(lineListXmlFile.getAttributeValue(null, "transfers"));
                    stops.add(currentStop);
                }

                eventType = lineListXmlFile.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lineListXmlFile.close();
        }
        return stops;
    }

    @Override
    public ArrayList<LineRealTime> getRealTimeLines(int _resource) {
        ArrayList<LineRealTime> lines = new ArrayList<>();


        XmlResourceParser lineListXmlFile = mContext.getResources().getXml(_resource);
        try {
            lineListXmlFile.next();
            int eventType = lineListXmlFile.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (lineListXmlFile.getName().equalsIgnoreCase("line")) {
                        LineRealTime currentLine = new LineRealTime();
                        currentLine.setLineNumber(lineListXmlFile.getAttributeValue(null, "number"));
                        currentLine.setName(lineListXmlFile.getAttributeValue(null, "name"));
                        currentLine.setShortName(lineListXmlFile.getAttributeValue(null, "nameshort"));
                        currentLine.setLineRtCode(lineListXmlFile.getAttributeValue(null, "rtcodename"));
                        currentLine.setDestinationCode(lineListXmlFile.getAttributeValue(null, "destcode"));
                        String lineTwd = lineListXmlFile.getAttributeValue(null, "towards");
                        // Only "1" counts as towards.
                        boolean lineTowards = lineTwd.equalsIgnoreCase("1");
                        currentLine.setTowards(lineTowards);

                        lines.add(currentLine);

                    }

                }

                eventType = lineListXmlFile.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lineListXmlFile.close();
        }
        return lines;
    }



}
