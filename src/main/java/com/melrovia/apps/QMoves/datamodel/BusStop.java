package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.AppResources;

import java.util.ArrayList;

public class BusStop extends GenericStop
{
    public BusStop()
    {
        // Starts with an empty list rather than null.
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
        int ret = -1;
        // Cases are the ordinals of StopGraphicalResType
        switch (_resource.ordinal())
        {
            case 0:
            {
                ret = AppResources.DrawableResources.busStop;
                break;
            }
            case 1:
            {
                ret = AppResources.DrawableResources.busStopMenu;
                break;
            }
            case 2:
            {
                ret = AppResources.DrawableResources.busStopFavorite;
                break;
            }
            case 3:
            {
                ret = AppResources.DrawableResources.busStopListTop;
                break;
            }
            case 4:
            {
                ret = AppResources.DrawableResources.busStopListBottom;
                break;
            }
            case 5:
            {
                ret = AppResources.DrawableResources.busStopListMiddle;
                break;
            }
            case 6:
            {
                ret = AppResources.DrawableResources.busStopListSingle;
                break;
            }
            case 7:
            {
                ret = AppResources.DrawableResources.transferIcon;
                break;
            }
            case 8:
            {
                ret = AppResources.DrawableResources.busStopFavoriteBig;
                break;
            }
            case 9:
            {
                ret = AppResources.DrawableResources.busStopBig;
                break;
            }
            // Same drawable that BusLine returns for its transport icon.
            case 10:
            {
                ret = AppResources.DrawableResources.busIcon;
                break;
            }
            case 11:
            {
                ret = AppResources.ColorResources.busColor;
                break;
            }
            case 12:
            {
                ret = AppResources.ColorResources.busColorDark;
                break;
            }
            case 13:
            {
                ret = AppResources.ColorResources.busColorFontLow;
                break;
            }
            case 14:
            {
                ret = AppResources.ColorResources.busColorOverlay;
                break;
            }
            // The order here is dark overlay, then night, then night-dark. This differs from
            // LineGraphicalResType, so keep each switch matched to its own enum.
            case 15:
            {
                ret = AppResources.ColorResources.busColorDarkOverlay;
                break;
            }
            case 16:
            {
                ret = AppResources.ColorResources.busColorNightOverlay;
                break;
            }
            case 17:
            {
                ret = AppResources.ColorResources.busColorNightDarkOverlay;
                break;
            }
        }

        return ret;
    }
}
