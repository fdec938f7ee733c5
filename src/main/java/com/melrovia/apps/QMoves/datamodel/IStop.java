/*
 * Describes a transit stop as a mutable record: name, coordinates, flags, code, direction,
 * favourite state, per-day timetable strings, served line numbers, transfer codes and a
 * frequencies id, plus the seconds to reach it. Implementations also resolve drawable and colour
 * resources for each StopGraphicalResType, and the subway one picks some of them per line number.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import java.util.ArrayList;

public interface IStop {
    /**
     * Pairs a line number with its direction flag, and getTransferInfo returns one. The fields
     * have no access modifier, so only code in this package can read or set them.
     */
    class TransferLineInfo{
        String lineNumber;
        boolean lineTowards;
    }

    String getName();
    Float getLongitude();
    Float getLatitude();

    Integer getFlags();

    void setTowards(boolean vTowards);
    boolean isTowards();

    int getTransportNameResId(Context vContext);

    TransportMngFactory.TransportType getTransportType();

    boolean isFavorite();
    void setFavorite(Boolean vFavorite);

    void setTimeTableSaturday(String vTimeTable);
    ArrayList<String> getTransferCodeList();
    void setLineNumbers(ArrayList<String> vLineNumbers);

    void setCode(String vCode);

    void setTransferCodes(String vTransferCodes);
    void setName(String vName);
    void setTimeTableSunday(String vTimeTable);

    void setLongitude(Float vLongitude);
    void setLatitude(Float vLatitude);

    void setFlags(Integer vFlags);

    String getTransferLineNumbers(String vTransferCodes);
    String getTimeTableWorkingDay();
    ArrayList<String> getLineNumbers();
    String getTimeTableSunday();
    String getTimeTableFridays();
    String getTimeTableSaturday();
    String getTransferCodes();
    String getCode();
    String getTimeTableMondayToThursday();
    String getFrequenciesId();
    int getSecondsToHere();
    void setSecondsToHere(int vSecondsToHere);

    void setFrequenciesId(String vFrequenciesId);
    void setTimeTableMondayToThursday(String vTimeTable);
    void setTimeTableWorkingDay(String vTimeTable);

    TransferLineInfo getTransferInfo(String _lineNumber);
    void setTimeTableFridays(String vTimeTable);

    String getSubtitle();
    int getResourceId(StopGraphicalResType _resource,String vLineNumber);

    /**
     * SubwayStop.getResourceId switches on the constants themselves, so reordering them is
     * harmless there. Only STOP_LIST_TOP, STOP_LIST_MIDDLE, STOP_LIST_BOTTOM and the
     * TRANSPORT_COLOR, overlay, dark and night variants depend on the line number.
     */
    enum StopGraphicalResType{
        STOP,STOP_MENU,STOP_FAVORITE,STOP_LIST_TOP,STOP_LIST_BOTTOM,STOP_LIST_MIDDLE,STOP_LIST_SINGLE,STOP_TRANSFER_ICON,STOP_FAVORITE_BIG,
        STOP_BIG,TRANSPORT_ICON,TRANSPORT_COLOR,TRANSPORT_COLOR_DARK,TRANSPORT_COLOR_OVERLAY,TRANSPORT_COLOR_DARK_OVERLAY,TRANSPORT_COLOR_FONT_LOW,
    TRANSPORT_NIGHT_COLOR_OVERLAY,TRANSPORT_NIGHT_COLOR_DARK_OVERLAY};
}
