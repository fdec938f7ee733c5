/*
 * Stop model for trains: it reports TRAIN as its transport type and maps each stop graphical
 * resource type to a drawable or colour id, with -1 for types the switch does not list.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

/**
 * Stop type for trains. The line list starts empty, and resource lookups map to train entries in
 * R.
 */
public class TrainStop extends GenericStop {

	public TrainStop(){
		// Each stop gets its own list, so lines added to one stop never appear on another.
		lines = new ArrayList<>();;
		super.LOG_TAG = "TrainStop";
	}

	@Override
	public TransportMngFactory.TransportType getTransportType() {
		return TransportMngFactory.TransportType.TRAIN;
	}

	/**
	 * lineNumber is ignored, so all train stops share the same resources.
	 */
	@Override
	public int getResourceId(StopGraphicalResType _resource,
			String lineNumber) 
	{
		int retVal = -1;
		
		switch (_resource)
		{
		case STOP:
			retVal = R.drawable.trainStop;  
			break;
		case STOP_MENU:
			retVal = R.drawable.trainStopMenu;  
			break;
		case STOP_FAVORITE:
			retVal = R.drawable.trainStopFavorite;  
			break;
		case STOP_LIST_TOP: 
			retVal = R.drawable.trainStopListTop;  
			break;
		case STOP_LIST_BOTTOM:
			retVal = R.drawable.trainStopListBottom;  
			break;
		case STOP_LIST_MIDDLE:
			retVal = R.drawable.trainStopListMiddle;  
			break;
		case STOP_LIST_SINGLE:
			retVal = R.drawable.trainStopListSingle;  
			break;
		// The only entry that is not train-specific: the transfer icon is shared by name with no
		// transport prefix.
		case STOP_TRANSFER_ICON:
			retVal = R.drawable.stopTransferIcon;  
			break;
		case STOP_FAVORITE_BIG:
			retVal = R.drawable.trainStopFavoriteBig;  
			break;
		case STOP_BIG: 
			retVal = R.drawable.trainStopBig;  
			break;
		case TRANSPORT_ICON: 
			retVal = R.drawable.trainTransportIcon;  
			break;
		case TRANSPORT_COLOR:
			retVal = R.color.trainColor;  
			break;
		case TRANSPORT_COLOR_DARK:
			retVal = R.color.trainColorDark;  
			break;
		// This enum constant is named differently from TrainLine's TRANSPORT_LOW_FONT_COLOR but
		// resolves to the same colour.
		case TRANSPORT_COLOR_FONT_LOW:
			retVal = R.color.trainLowFontColor;  
			break;
		case TRANSPORT_COLOR_OVERLAY:
			retVal = R.color.trainColorOverlay;  
			break;
		case TRANSPORT_COLOR_DARK_OVERLAY:
			retVal = R.color.trainColorDarkOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
			retVal = R.color.trainNightColorDarkOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_OVERLAY:
			retVal = R.color.trainNightColorOverlay;  
			break;
		}
		
		return retVal;
	}
	
}
