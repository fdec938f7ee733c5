package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.AppResources;

import java.util.ArrayList;

/**
 * Stop type for trains. The line list starts empty, and resource lookups map to train entries in
 * AppResources.
 */
public class TrainStop extends GenericStop {

	public TrainStop(){
		lines = new ArrayList<ILine>();;
		super.LOG_TAG = "TrainStop";
	}

	@Override
	public TransportMngFactory.TransportType getTransportType() {
		return TransportMngFactory.TransportType.TRAIN;
	}

	/**
	 * Maps each stop graphical resource type to a resource id. Any type not handled in the switch
	 * leaves -1.
	 */
	@Override
	public int getResourceId(StopGraphicalResType _resource,
			String lineNumber) 
	{
		int retVal = -1;
		
		switch (_resource)
		{
		case STOP:
			retVal = AppResources.DimenIds.trainStop;  
			break;
		case STOP_MENU:
			retVal = AppResources.DimenIds.trainStopMenu;  
			break;
		case STOP_FAVORITE:
			retVal = AppResources.DimenIds.trainStopFavorite;  
			break;
		case STOP_LIST_TOP: 
			retVal = AppResources.DimenIds.trainStopListTop;  
			break;
		case STOP_LIST_BOTTOM:
			retVal = AppResources.DimenIds.trainStopListBottom;  
			break;
		case STOP_LIST_MIDDLE:
			retVal = AppResources.DimenIds.trainStopListMiddle;  
			break;
		case STOP_LIST_SINGLE:
			retVal = AppResources.DimenIds.trainStopListSingle;  
			break;
		// This is the shared transfer icon, not a train-specific one.
		case STOP_TRANSFER_ICON:
			retVal = AppResources.DimenIds.stopTransferIcon;  
			break;
		case STOP_FAVORITE_BIG:
			retVal = AppResources.DimenIds.trainStopFavoriteBig;  
			break;
		case STOP_BIG: 
			retVal = AppResources.DimenIds.trainStopBig;  
			break;
		case TRANSPORT_ICON: 
			retVal = AppResources.DimenIds.trainTransportIcon;  
			break;
		case TRANSPORT_COLOR:
			retVal = AppResources.ColorResources.trainColor;  
			break;
		case TRANSPORT_COLOR_DARK:
			retVal = AppResources.ColorResources.trainColorDark;  
			break;
		case TRANSPORT_COLOR_FONT_LOW:
			retVal = AppResources.ColorResources.trainLowFontColor;  
			break;
		// The four overlay cases below each map to a different overlay colour, so reordering them
		// changes which colour each type gets.
		case TRANSPORT_COLOR_OVERLAY:
			retVal = AppResources.ColorResources.trainColorOverlay;  
			break;
		case TRANSPORT_COLOR_DARK_OVERLAY:
			retVal = AppResources.ColorResources.trainNightColorDarkOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
			retVal = AppResources.ColorResources.trainNightColorOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_OVERLAY:
			retVal = AppResources.ColorResources.trainColorDarkOverlay;  
			break;
		}
		
		return retVal;
	}
	
}
