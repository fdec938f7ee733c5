/*
 * Holds line data (number, short name, name, direction, frequencies, stops and two map paths)
 * while subclasses supply the transport type and graphical resources. The line id is parsed from
 * the number or short name, labels and destinations are built from the stored strings, and the
 * transport name resource is looked up through a manager from TransportMngFactory for the
 * subclass's type. List setters store the caller's objects rather than copies.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;

import java.util.ArrayList;
import java.util.List;

/** Generic implementation of ILine interface
 */
public abstract class GenericLine implements ILine
{
    /**
     * Separator between origin and destination stop names that appears in line name
     */
    private static final String LINE_NAME_ORIGIN_DESTINATION_SEPARATOR = "-";

    /**
     * Static, so one value is shared by GenericLine and all its subclasses.
     */
    protected static String LOG_TAG = "GenericLine";
    public String number;
    private String shortName;
    public String name;
    public boolean towards;
    public List<Frequency> frequencies = new ArrayList<Frequency>();
    private List<IStop> stops_list_ = new ArrayList<IStop>();
    private List<com.google.android.gms.maps.model.LatLng> path_points_ = new ArrayList<com.google.android.gms.maps.model.LatLng>();
    private List<com.google.android.gms.maps.model.LatLng> path_pointsMapsv2_ = new ArrayList<com.google.android.gms.maps.model.LatLng>();

    public int remarkedStopCode;

    @Override
    public abstract TransportMngFactory.TransportType getTransportType();

    /**
     * The number is tried first and the short name only when the number is null or empty; a
     * non-numeric value gives -1 without trying the other field, e.g. number "N1" with short name
     * "5" returns -1, while an empty number with short name "5" returns 5.
     */
    @Override
    public int getLineId()
    {
        int ret = -1;
        try
        {
            if (number != null && number.length() > 0)
            {
                ret = Integer.parseInt(number);
            }
            else if (shortName != null && !shortName.isEmpty())
            {
                ret = Integer.parseInt(shortName);
            }
        }
        catch (NumberFormatException e)
        {
            // Do nothing, line id is not a number for this type of line
        }

        return ret;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getShortName()
    {
        return shortName;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getNumber()
    {
        return number;
    }

    /**
     * Splits on "-" and swaps the first two parts, so "Centro-Puerto" becomes "Puerto - Centro"
     * and any third part is dropped; surrounding spaces are kept, an empty name is returned as is,
     * and a null name throws NullPointerException.
     */
    @Override
    public String getLabel()
    {
        if (name.length() <= 0 ) return name;

        String[] tokens = name.split(LINE_NAME_ORIGIN_DESTINATION_SEPARATOR);

        if (tokens.length >= 2)
        {
            return tokens[1] + " - " + tokens[0];
        }
        // Line name does not follow the origin-destination pattern. Just return line name
        return name;
    }

    @Override
    public String getLocalizedName(Context _context)
    {
        return getShortName() + " - " + getName() + " (" + (towards ? _context.getString(R.string.lineDirectionTowards) : _context.getString(R.string.lineDirectionReturn)) + ")";
    }


    /**
     * Prefixes the short name with "I" when towards and "V" otherwise, so short name "12" gives
     * "I12" or "V12".
     */
    @Override
    public String getDestination()
    {
        return (isTowards() ? "I" : "V") + getShortName();
    }
    @Override
    public boolean isTowards()
    {
        return towards;
    }

    @Override
    public List<Frequency> getFrequencies()
    {
        return frequencies;
    }

    /**
     * Returns the transport name resource identifier of this line's transport type
     *
     * @return the resource identifier
     */
    @Override
    public int getTransportNameResId(Context _context)
    {
        return TransportMngFactory.createTransportMng(getTransportType(), _context).getResourceId(ITransportMng.TransportResourceType.TRANSPORT_NAME);
    }

    @Override
    public abstract int getGraphicalResId(LineGraphicalResType _resource, String lineNumber);

    @Override
    public List<com.google.android.gms.maps.model.LatLng> getPath()
    {
        return path_points_;
    }

    @Override
    public List<com.google.android.gms.maps.model.LatLng> getPathOverlay()
    {
        return path_pointsMapsv2_;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this line's stops.
     */
    @Override
    public List<IStop> getStops()
    {
        return stops_list_;
    }

    @Override
    public void setTowards(boolean towards)
    {
        this.towards = towards;
    }

    @Override
    public void setFrequencies(List<Frequency> freqs)
    {
        frequencies = freqs;
    }

    @Override
    public void setNumber(String number)
    {
        this.number = number;
    }

    @Override
    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    @Override
    public void addStop(IStop _stop)
    {
        stops_list_.add(_stop);
    }

    /**
     * Stores the given list without copying it; later changes by the caller show up in this line,
     * and addStop appends to it.
     */
    public void setStopsList(ArrayList<IStop> _stops)
    {
        stops_list_ = _stops;
    }

    @Override
    public void setStops(List<IStop> _stops)
    {
        stops_list_ = _stops;
    }

    @Override
    public void setPath(List<com.google.android.gms.maps.model.LatLng> _path)
    {
        path_points_ = _path;
    }

    @Override
    public void setPathOverlay(List<com.google.android.gms.maps.model.LatLng> _path)
    {
        path_pointsMapsv2_ = _path;
    }
}
