package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.AppResources;

/**
 * Line type for trains; resource lookups resolve to the train-specific entries in AppResources.
 */
public class TrainLine extends GenericLine {

	public TrainLine()
	{
		super.LOG_TAG = "TrainLine";
	}

	@Override
	public TransportMngFactory.TransportType getTransportType() {
		return TransportMngFactory.TransportType.TRAIN;
	}

	/**
	 * Maps each graphical resource type to its train resource id. Any type not handled in the
	 * switch leaves -1.
	 */
	@Override
	public int getGraphicalResId(LineGraphicalResType _resource,
			String lineNumber) 
	{
		int retVal = -1;
		
		switch (_resource)
		{
		case ICON_LINE_NUMBER:
			retVal = AppResources.DimenIds.trainLineNumberIcon;  
			break;
		case COLOR_LINE_PATH: 
			retVal = AppResources.ColorResources.trainLinePath;  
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
		case TRANSPORT_LOW_FONT_COLOR:
			retVal = AppResources.ColorResources.trainLowFontColor;  
			break;
		case TRANSPORT_COLOR_OVERLAY:
			retVal = AppResources.ColorResources.trainColorOverlay;  
			break;
		case TRANSPORT_COLOR_DARK_OVERLAY:
			retVal = AppResources.ColorResources.trainColorDarkOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_OVERLAY:
			retVal = AppResources.ColorResources.trainNightColorOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
			retVal = AppResources.ColorResources.trainNightColorDarkOverlay;  
			break;

		}
		
		return retVal;

	}
	
}
