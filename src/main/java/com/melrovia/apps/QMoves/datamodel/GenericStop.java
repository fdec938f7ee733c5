package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import app.common.FileLogger;
import app.util.StringUtils;

import java.util.ArrayList;

/**
 * Base class for stops. Subclasses provide the transport type and the graphical resources.
 */
public abstract class GenericStop implements IStop {

    /**
     * The field is static and not final, so all subclasses share one value and a reassignment
     * changes the log tag for every stop.
     */
    protected static String LOG_TAG = "GenericStop";

    /**
     * This is boxed, so it stays null until setFlags is called, and getFlags returns it as is.
     */
    public Integer flags;
    public String name;                     // Human readable name
    public String code;
    public Float latitude;
    public Float longitude;
    /**
     * The timetable strings are stored and returned unchanged; nothing in this class parses them.
     */
    public String timeTableSunday;
    public String timeTableWorkingDay;
    public String timeTableSaturday;
    public String timeTableFridays;
    public String timeTableMondayToThursday;
    private String frequenciesId;
    /**
     * setLineNumbers keeps the caller's list object, and getLineNumbers hands back that same
     * object, so edits through either reference affect the stop.
     */
    public ArrayList<String> lines;
    public boolean lineTowards;
    /**
     * setTransferCodes stores this value and getTransferCodes returns it unchanged; only
     * getTransferCodeList splits it.
     */
    private String transferBusLineNumbers; // Space separated String containing bus Line numbers
    /**
     * The default is 0 until setSecondsToHere assigns a value.
     */
    private int secondsToHere;
    private boolean isFavorite = false;

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public String getTimeTableWorkingDay() {
        return timeTableWorkingDay;
    }

    @Override
    public void setFlags(Integer newFlags) {
        flags = newFlags;
    }

    @Override
    public ArrayList<String> getTransferCodeList() {
        // A value shorter than two characters counts as empty and yields null, not an empty list.
        // Otherwise the value passed to setTransferCodes is split on single spaces, so "I1 V2"
        // gives ["I1", "V2"], and doubled spaces give empty entries.
        if (transferBusLineNumbers != null && transferBusLineNumbers.length() > 1) {
            ArrayList<String> busLineNumbers = new ArrayList<>();
            for (String busNumber: transferBusLineNumbers.split(" ")) {
                busLineNumbers.add(busNumber);
            }
            return busLineNumbers;
        }
        else {
            return null;
        }
    }

    @Override
    public void setTimeTableFridays(String timeTable) {
        timeTableFridays = timeTable;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public Integer getFlags() {
        return flags;
    }

    @Override
    public String getTimeTableSaturday() {
        return timeTableSaturday;
    }

    @Override
    public void setTimeTableSaturday(String timeTable) {
        this.timeTableSaturday = timeTable;
    }

    @Override
    public ArrayList<String> getLineNumbers() {
        return lines;
    }

    @Override
    public void setLongitude(Float lng) {
        longitude = lng;
    }

    @Override
    public String getTimeTableMondayToThursday() {
        return timeTableMondayToThursday;
    }

    @Override
    public void setName(String stopName) {
        name = stopName;
    }

    @Override
    public abstract TransportMngFactory.TransportType getTransportType();

    /**
     * Gets the resource ID of the given graphical resource type for this stop.
     */
    @Override
    public abstract int getResourceId(StopGraphicalResType resourceType, String name);

    /**
     * A new transport manager is built through the factory on every call, using this stop's
     * transport type and the given context.
     */
    @Override
    public int getTransportNameResId(Context _context) {
        ITransportMng transportMng = TransportMngFactory.createTransportMng(getTransportType(), _context);
        return transportMng.getResourceId(ITransportMng.TransportResourceType.TRANSPORT_NAME);
    }

    @Override
    public String getTransferLineNumbers(String transferBusLinesInfo) {
        String localizedInfo = "";
        // Null or one-character input returns an empty string, unlike getTransferCodeList, which
        // returns null.
        if (transferBusLinesInfo != null && transferBusLinesInfo.length() > 1) {

            for (String lineInfo : transferBusLinesInfo.split(" ")) {
                IStop.TransferLineInfo transferLineInfo = getTransferInfo(lineInfo);
                if (transferLineInfo != null) {
                    // Duplicates are found by whole number in the text built so far. Each added
                    // number is followed by a space, so "I3 V3 I5" gives "3 5 " and "I12 V1" gives
                    // "12 1 ".
                    if (!(" " + localizedInfo).contains(" " + transferLineInfo.lineNumber + " "))
                        localizedInfo = StringUtils.concat(StringUtils.builderFrom(localizedInfo), transferLineInfo.lineNumber, " ");
                }
            }
        }
        return localizedInfo;
    }

    /**
     * The Boolean parameter is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    @Override
    public void setFavorite(Boolean enableFav) {
        isFavorite = enableFav;
    }

    @Override
    public int getSecondsToHere() {
        return secondsToHere;
    }

    /**
     * The text is the transport type's toString, a hyphen, then the code. A null code is rendered
     * as "null" after the hyphen.
     */
    @Override
    public String getSubtitle() {
        return getTransportType().toString() + "-" + getCode();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setTimeTableMondayToThursday(String timeTable) {
        timeTableMondayToThursday = timeTable;
    }

    @Override
    public Float getLongitude() {
        return longitude;
    }

    @Override
    public String getTransferCodes() {
        return transferBusLineNumbers;
    }

    @Override
    public boolean isTowards() {
        return lineTowards;
    }

    @Override
    public void setTimeTableWorkingDay(String timeTable) {
        timeTableWorkingDay = timeTable;
    }

    @Override
    public void setTimeTableSunday(String timeTable) {
        timeTableSunday = timeTable;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public TransferLineInfo getTransferInfo(String transferCode) {
        // Both null and single-character codes are rejected, so "I" alone produces an error log
        // and null.
        if (transferCode != null && transferCode.length() > 1) {
            boolean lineToCenter;
            // The prefix check ignores case. For example, "v12" sets lineToCenter to false and
            // "I7" sets it to true.
            if (transferCode.startsWith("I") || transferCode.startsWith("i"))
                lineToCenter = true;
            else if (transferCode.startsWith("V") || transferCode.startsWith("v"))
                lineToCenter = false;
            else {
                FileLogger.error(LOG_TAG, "Tranfer code has no towards prefix!!");
                return null;
            }
            // Everything after the prefix letter becomes the line number, with no check that it is
            // numeric, so "IA1" gives "A1".
            String lineNumber = transferCode.substring(1, transferCode.length());
            getTransportType();
            TransportMngFactory.TransportType subwayType = TransportMngFactory.TransportType.SUBWAY;
            // A fresh object is returned on each call, so callers never share a TransferLineInfo
            // instance.
            TransferLineInfo lineInfo = new TransferLineInfo();
            lineInfo.lineTowards = lineToCenter;
            lineInfo.lineNumber = lineNumber;
            return lineInfo;
        } else {
            FileLogger.error(LOG_TAG, "Tranfer code has less than two characters or is null!!");
            return null;
        }
    }

    @Override
    public void setTransferCodes(String transferCodes) {
        transferBusLineNumbers = transferCodes;
    }

    @Override
    public void setLatitude(Float lat) {
        latitude = lat;
    }

    @Override
    public String getTimeTableFridays() {
        return timeTableFridays;
    }

    @Override
    public String getTimeTableSunday() {
        return timeTableSunday;
    }

    @Override
    public void setFrequenciesId(String freqsId) {
        frequenciesId = freqsId;
    }

    @Override
    public void setLineNumbers(ArrayList<String> lines) {
        this.lines = lines;
    }

    @Override
    public void setTowards(boolean towards) {
        lineTowards = towards;
    }

    @Override
    public String getFrequenciesId() {
        return frequenciesId;
    }

    @Override
    public void setSecondsToHere(int seconds) {
        // The value is stored without a range check, so negative seconds are kept as given.
        secondsToHere = seconds;
    }

    @Override
    public Float getLatitude() {
        return latitude;
    }
}
