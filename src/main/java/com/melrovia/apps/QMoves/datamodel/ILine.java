/*
 * Declares the line model that the transport managers fill from xml resources: number, names and
 * direction, stops, a map path with an overlay copy, and frequencies, plus lookups for graphical
 * and name resources.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;

import java.util.List;

public interface ILine {
    /**
     * True when the line list's towards attribute is "1"; managers then read the "i" line file
     * instead of "v".
     */
    boolean isTowards();

    void setFrequencies(List<Frequency> _frequencies);

    List<Frequency> getFrequencies();

    String getShortName();
    void setShortName(String _shortName);
    String getLocalizedName(Context _context);

    String getDestination();


    /**
     * Stop times are keyed by this id and read back with it when transfers are sorted.
     */
    int getLineId();

    String getNumber();

    String getLabel();

    String getName();

    void setName(String name);

    void setNumber(String number);

    List<IStop> getStops();
    void addStop(IStop _IStop);
    void setStops(List<IStop> _stops);

    public enum LineGraphicalResType {
        ICON_LINE_NUMBER,
        COLOR_LINE_PATH,
        TRANSPORT_ICON,
        TRANSPORT_ICON_NIGHT,
        TRANSPORT_COLOR,
        TRANSPORT_COLOR_DARK,
        TRANSPORT_COLOR_OVERLAY,
        TRANSPORT_COLOR_DARK_OVERLAY,
        TRANSPORT_NIGHT_COLOR_OVERLAY,
        TRANSPORT_NIGHT_COLOR_DARK_OVERLAY,
        TRANSPORT_LOW_FONT_COLOR,

    }

    void setTowards(boolean _towards);

    /**
     * findLineByDirection adds each point to both this path and the overlay, only when a path is
     * requested.
     */
    List<LatLng> getPath();
    void setPath(List<LatLng> path);

    void setPathOverlay(List<LatLng> pathOverlay);
    List<LatLng> getPathOverlay();

   int getGraphicalResId(ILine.LineGraphicalResType type, String _city);

    TransportMngFactory.TransportType getTransportType();

    int getTransportNameResId(Context _context);
}
