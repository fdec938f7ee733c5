/*
 * Bus stop implementation: it fixes the transport type to BUS and resolves each
 * StopGraphicalResType, by ordinal, to a bus drawable or color resource id, with the rest of the
 * stop behaviour inherited from GenericStop.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

public class BusStop extends GenericStop
{
    public BusStop()
    {
        // Starts every stop with an empty ArrayList in the inherited lines field, so lines can be
        // added straight after construction.
        lines = new ArrayList<>();
        LOG_TAG = "BusStop";
    }

    @Override
    public TransportMngFactory.TransportType getTransportType()
    {
        return TransportMngFactory.TransportType.BUS;
    }

    @Override
    public int getResourceId(IStop.StopGraphicalResType _resource, String lineNumber)
    {
        // Returned unchanged as -1 for any ordinal above 17, i.e. a StopGraphicalResType constant
        // without a case here.
        int ret = -1;
        // Cases are the ordinals of StopGraphicalResType
        switch (_resource.ordinal())
        {
            // Cases follow the declaration order of StopGraphicalResType, so adding or moving a
            // constant there shifts which resource every later ordinal gets.
            case 0:
            {
                ret = R.drawable.busStop;
                break;
            }
            case 1:
            {
                ret = R.drawable.busStopMenu;
                break;
            }
            case 2:
            {
                ret = R.drawable.busStopFavorite;
                break;
            }
            case 3:
            {
                ret = R.drawable.busStopListTop;
                break;
            }
            case 4:
            {
                ret = R.drawable.busStopListBottom;
                break;
            }
            case 5:
            {
                ret = R.drawable.busStopListMiddle;
                break;
            }
            case 6:
            {
                ret = R.drawable.busStopListSingle;
                break;
            }
            case 7:
            {
                // Ordinal 7 returns a transfer icon that is not bus-specific; case 10 likewise
                // returns the same bus icon that BusLine uses.
                ret = R.drawable.transferIcon;
                break;
            }
            case 8:
            {
                ret = R.drawable.busStopFavoriteBig;
                break;
            }
            case 9:
            {
                ret = R.drawable.busStopBig;
                break;
            }
            case 10:
            {
                ret = R.drawable.busIcon;
                break;
            }
            case 11:
            {
                ret = R.color.busColor;
                break;
            }
            case 12:
            {
                ret = R.color.busColorDark;
                break;
            }
            case 13:
            {
                ret = R.color.busColorFontLow;
                break;
            }
            case 14:
            {
                ret = R.color.busColorOverlay;
                break;
            }
            case 15:
            {
                ret = R.color.busColorDarkOverlay;
                break;
            }
            case 16:
            {
                ret = R.color.busColorNightOverlay;
                break;
            }
            case 17:
            {
                ret = R.color.busColorNightDarkOverlay;
                break;
            }
        }

        return ret;
    }
}
