package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

/**
 * Line type for trams, reporting TRAM as its transport type.
 */
public class TramLine extends GenericLine {

	public TramLine()
	{
		super.LOG_TAG = "TramLine";
	}

	@Override
	public TransportMngFactory.TransportType getTransportType() {
		return TransportMngFactory.TransportType.TRAM;
	}

	/**
	 * Every case resolves to a train resource id from R. Any type not handled in the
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
			retVal = R.drawable.trainLineNumberIcon;  
			break;
		case COLOR_LINE_PATH: 
			retVal = R.color.trainLinePath;  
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
		case TRANSPORT_LOW_FONT_COLOR:
			retVal = R.color.trainLowFontColor;  
			break;
		case TRANSPORT_COLOR_OVERLAY:
			retVal = R.color.trainColorOverlay;  
			break;
		case TRANSPORT_COLOR_DARK_OVERLAY:
			retVal = R.color.trainColorDarkOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_OVERLAY:
			retVal = R.color.trainNightColorOverlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
			retVal = R.color.trainNightColorDarkOverlay;  
			break;

		}
		
		return retVal;

	}
	
}
