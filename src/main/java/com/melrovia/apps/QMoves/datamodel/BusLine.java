/*
 * Gives bus lines their transport type and resolves each LineGraphicalResType to a bus drawable or
 * color resource id; all other line behaviour is inherited from GenericLine.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

public class BusLine extends GenericLine
{
    public BusLine()
    {
        super.LOG_TAG = "BusLine";
    }

    @Override
    public TransportMngFactory.TransportType getTransportType()
    {
        return TransportMngFactory.TransportType.BUS;
    }

    /**
     * Return the resource identifier of each line based on the static fields defined at R
     * @param _resource the type of resource to return
     * @return the resource identifier
     */
    @Override
    public int getGraphicalResId(LineGraphicalResType _resource, String lineNumber)
    {
        // Stays -1 when the ordinal has no case, that is for any constant past ordinal 10, so
        // callers must check for it before using the value as a resource id.
        int ret = -1;
        // Cases are the ordinals of LineGraphicalResType
        switch (_resource.ordinal())
        {
            // The mapping depends only on the declaration order of LineGraphicalResType: inserting
            // or reordering a constant shifts every later case, e.g. a new constant at position 0
            // would make today's first constant return the color at case 1.
            case 0:
            {
                ret = R.drawable.busLineNumberIcon;
                break;
            }
            case 1:
            {
                ret = R.color.busLineColorFontLow;
                break;
            }
            case 2:
            {
                ret = R.drawable.busIcon;
                break;
            }
            case 3:
            {
                ret = R.drawable.busLineIcon;
                break;
            }
            case 4:
            {
                ret = R.color.busColor;
                break;
            }
            case 5:
            {
                ret = R.color.busColorDark;
                break;
            }
            case 6:
            {
                ret = R.color.busColorFontLow;
                break;
            }
            case 7:
            {
                ret = R.color.busColorOverlay;
                break;
            }
            case 8:
            {
                ret = R.color.busColorNightOverlay;
                break;
            }
            case 9:
            {
                ret = R.color.busColorNightDarkOverlay;
                break;
            }
            case 10:
            {
                ret = R.color.busColorDarkOverlay;
                break;
            }
        }

        return ret;
    }
}
