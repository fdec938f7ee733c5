/*
 * Bus implementation of the transport manager: the constructor fills the context, an empty id
 * prefix and the BUS type in fields inherited from GenericTransportMng, and the methods translate
 * line codes to line numbers, report real-time support and map resource kinds to bus resource ids.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

public class BusMng extends GenericTransportMng
{
    public BusMng(Context _context)
    {
        mContext = _context;
        mTransportIdPrefix = "";
        mTransportType = TransportMngFactory.TransportType.BUS;
    }

    /**
     * Codes are compared case-insensitively in turn, so "g3" and "G3" both return 93; any other
     * code, including an empty string, falls through to -1, and a null code throws
     * NullPointerException because equalsIgnoreCase is called on it. The numbers follow no single
     * rule (A1 gives 21 but A2 gives 2), so each must be read from its own branch.
     */
    @Override
    public int getLineNumberByCode(String _code)
    {
        if (_code.equalsIgnoreCase("A1"))
        {
            return 21;
        }
        if (_code.equalsIgnoreCase("A2"))
        {
            return 2;
        }
        if (_code.equalsIgnoreCase("A3"))
        {
            return 23;
        }
        if (_code.equalsIgnoreCase("A4"))
        {
            return 24;
        }
        if (_code.equalsIgnoreCase("A5"))
        {
            return 25;
        }
        if (_code.equalsIgnoreCase("A6"))
        {
            return 6;
        }
        if (_code.equalsIgnoreCase("A8"))
        {
            return 8;
        }
        if (_code.equalsIgnoreCase("G1"))
        {
            return 91;
        }

        if (_code.equalsIgnoreCase("G2"))
        {
            return 92;
        }

        if (_code.equalsIgnoreCase("G3"))
        {
            return 93;
        }

        if (_code.equalsIgnoreCase("G4"))
        {
            return 94;
        }

        if (_code.equalsIgnoreCase("G5"))
        {
            return 95;
        }

        if (_code.equalsIgnoreCase("G6"))
        {
            return 96;
        }

        if (_code.equalsIgnoreCase("G7"))
        {
            return 97;
        }

        if (_code.equalsIgnoreCase("G8"))
        {
            return 98;
        }

        return -1;
    }

    /**
     * This must accept exactly the codes mapped in getLineNumberByCode. Otherwise a code passes
     * validation but resolves to -1. A null code throws NullPointerException.
     */
    @Override
    public boolean isValidCode(String _code)
    {
        return _code.equalsIgnoreCase("A1")
                || _code.equalsIgnoreCase("A2")
                || _code.equalsIgnoreCase("A3")
                || _code.equalsIgnoreCase("A4")
                || _code.equalsIgnoreCase("A5")
                || _code.equalsIgnoreCase("A6")
                || _code.equalsIgnoreCase("A8")
                || _code.equalsIgnoreCase("G1")
                || _code.equalsIgnoreCase("G2")
                || _code.equalsIgnoreCase("G3")
                || _code.equalsIgnoreCase("G4")
                || _code.equalsIgnoreCase("G5")
                || _code.equalsIgnoreCase("G6")
                || _code.equalsIgnoreCase("G7")
                || _code.equalsIgnoreCase("G8");
    }

    /**
     * Always reports real-time support for buses.
     */
    @Override
    public boolean hasRealTime()
    {
        return true;
    }

    @Override
    public int getResourceId(ITransportMng.TransportResourceType _resource)
    {
        // Left at -1 for any ordinal past 5, which callers must not pass on as a resource id.
        int ret = -1;
        // Cases are the ordinals of TransportResourceType
        switch (_resource.ordinal())
        {
            // Each case is tied to a position in TransportResourceType, so reordering that enum
            // changes the result.
            case 0:
            {
                ret = R.drawable.busNewsIcon;
                break;
            }
            case 1:
            {
                ret = R.drawable.busTabSelector;
                break;
            }
            case 2:
            {
                ret = R.drawable.busLinesIcon;
                break;
            }
            // Ordinals 2 and 3 both resolve to the same lines icon.
            case 3:
            {
                ret = R.drawable.busLinesIcon;
                break;
            }
            case 4:
            {
                ret = R.string.transportNameBus;
                break;
            }
            case 5:
            {
                ret = R.color.busNewsColor;
                break;
            }

        }

        return ret;
    }

}
