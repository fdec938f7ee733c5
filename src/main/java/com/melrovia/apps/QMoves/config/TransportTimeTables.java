/*
 * Static registry of which transport types have timetables and which kind each one uses. As
 * initialised, only BUS is listed, with REGULAR_TIME_TABLE. For any other type, isSupported
 * returns false and getTimeTableType returns null from the EnumMap.
 */
package com.melrovia.apps.QMoves.config;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class TransportTimeTables {

    /**
     * Fields initialise in textual order. Each init method assigns the field itself and returns
     * it, so the field ends up holding that same object.
     */
    private static List<TransportType> supportedTransports = TransportTimeTables.initSupportedTransports();
    private static EnumMap<TransportType, TransportTimeTables.TimeTableType> timeTableByType = TransportTimeTables.initTimeTables();

    /**
     * Returns the stored list itself, not a copy.
     */
    public static List<TransportType> getSupportedTransports() {
        return supportedTransports;
    }

    public static TransportTimeTables.TimeTableType getTimeTableType(TransportType tt) {
        return timeTableByType.get(tt);
    }

    public static boolean isSupported(TransportType tt) {
        return supportedTransports.contains(tt);
    }

    private static List<TransportType> initSupportedTransports() {

        supportedTransports = new ArrayList<TransportType>();
        supportedTransports.add(TransportType.BUS);

        return supportedTransports;
    }

    private static EnumMap<TransportType, TransportTimeTables.TimeTableType> initTimeTables() {
        timeTableByType = new EnumMap<TransportType, TransportTimeTables.TimeTableType>(TransportType.class);
        timeTableByType.put(TransportType.BUS, TransportTimeTables.TimeTableType.REGULAR_TIME_TABLE);

        return timeTableByType;
    }

    public static enum TimeTableType {

        REGULAR_TIME_TABLE,
        FREQUENCY_TIME_TABLE
    }

}
