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
	 * The line number icon and the path colour are the train ones, since trams have none of their
	 * own; the other cases take the tram resources that TramStop uses. Any type not handled in the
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
			retVal = R.drawable.tram_icon;  
			break;
		case TRANSPORT_COLOR:
			retVal = R.color.tram_color;  
			break;
		case TRANSPORT_COLOR_DARK:
			retVal = R.color.tram_color_dark;  
			break;
		case TRANSPORT_LOW_FONT_COLOR:
			retVal = R.color.tram_color_font_low;  
			break;
		case TRANSPORT_COLOR_OVERLAY:
			retVal = R.color.tram_color_overlay;  
			break;
		case TRANSPORT_COLOR_DARK_OVERLAY:
			retVal = R.color.tram_color_dark_overlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_OVERLAY:
			retVal = R.color.tram_night_color_overlay;  
			break;
		case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
			retVal = R.color.tram_night_color_dark_overlay;  
			break;

		}
		
		return retVal;

	}
	
}
