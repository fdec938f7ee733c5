/*
 * Contract for one transport type. It validates codes and maps them to line numbers, and it finds
 * stops and lines by id, number, direction or index, with flags for Sunday/holiday, direction,
 * real time and district lines. It also groups lines by stop and supplies resource ids, the news
 * colour and URL, real-time lines, arrival minutes and transfers. SubwayMng gives the subway
 * answers for several of these methods.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;

import java.util.List;
import java.util.Map;

// API to manage transport
public interface ITransportMng {
    /**
     * SubwayMng always answers false here and -1 from getLineNumberByCode, so code lookups never
     * match for subway.
     */
    boolean isValidCode(String vCode);
    boolean hasRealTime();
    IStop findStop(int vId, boolean fullLoad, String lang, boolean towards);
    List<IStop> getStops();
    int getAllStopsResourceId();
    int getLineListResourceId(boolean vNight);
    ILine findLineById(int vLine, boolean vRealTime, String vStop);
    boolean isNightLine(int vIdLine);
    ILine findLine(int vId, boolean vSundayOrHoliday, boolean towards, boolean vCalculateFrequency,
                   boolean vRealTime);
    ILine findLineByDirection(int _position, boolean vSundayOrHoliday, boolean vRealTime, String vStop, boolean _warkaround);
    List<ILine> getLines(boolean vAlsoDistrict, int vStopId);
    Map<String, List<ILine>> groupLinesByStop(List <IStop> vStops,boolean vAlsoDistrict);
    int getResourceId(TransportResourceType vResourceType);
    int getNewsColor(Context vContext);
    String getNewsUrl(Context vContext);
    List<LineRealTime> getRealTimeLines(int vIdLine);
    int getLineNumberByCode(String vCode);
    int getMinutesToArrival(Context vContext, TransportMngFactory.TransportType type, int vLineId, String vStopCode, boolean vTowards);

    ILine findLineByNumber(String vLine, boolean vRealTime, boolean _vSunday, boolean _setTime, boolean _district);

    /**
     * SubwayMng.getResourceId maps each of these six constants, and for the subway LINELIST_ICON
     * and LINESTOPS_ICON resolve to the same drawable.
     */
    enum TransportResourceType {
        NEWS_ICON,TAB_SELECTOR,LINELIST_ICON,LINESTOPS_ICON,TRANSPORT_NAME,NEWS_COLOR;
    }

    /**
     * Element of the getTransfers result: a line paired with the minutes until its next transport,
     * both held in public mutable fields.
     */
    class TransfersInfo {
        public ILine line;
        public int minutesToNextTransport;
    }

    List<TransfersInfo> getTransfers(IStop startStop, Context baseContext);
    ILine findLineByIndex(int direction, boolean searchByDirection, String lang);

    TransportMngFactory.TransportType getTransportType();
}
