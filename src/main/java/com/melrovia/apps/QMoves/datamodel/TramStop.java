/*
 * This is the tram variant of GenericStop: it reports TRAM as its transport type and maps each
 * graphical resource kind to a tram drawable or color resource. The constructor sets the inherited
 * line list and log tag. getResourceId is a plain lookup that callers use to get tram-specific
 * icons and colors for stops in lists, menus, favorites, transfers and map overlays.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.util.ArrayList;

public class TramStop extends GenericStop {
	public TramStop(){
		super();
		// Each tram stop starts with its own empty line list.
		lines = new ArrayList<>();
		LOG_TAG = "TramStop";		
	}
	


	@Override
	public TransportType getTransportType() {
		return TransportMngFactory.TransportType.TRAM;
	}
	
	@Override
	public int getResourceId(IStop.StopGraphicalResType type, String lineNumber) {
		// The id stays -1 for any type without a case below, so callers then get -1 instead of a
		// resource id. The choice depends on type alone; lineNumber does not change it.
		int id = -1;
		switch (type) {
			
			case STOP:
				id = R.drawable.tram_stop;
				break;
			case STOP_MENU:
				id = R.drawable.tram_stop_menu;
				break;
			case STOP_FAVORITE:
				id = R.drawable.tram_stop_favorite;
				break;
			case STOP_LIST_TOP:
				id = R.drawable.tram_stop_list_top;
				break;
			case STOP_LIST_BOTTOM:
				id = R.drawable.tram_stop_list_bottom;
				break;
			case STOP_LIST_MIDDLE:
				id = R.drawable.tram_stop_list_middle;
				break;
			case STOP_LIST_SINGLE:
				id = R.drawable.tram_stop_list_single;
				break;
			case STOP_TRANSFER_ICON:
				id = R.drawable.tram_stop_transfer_icon;
				break;
			case STOP_FAVORITE_BIG:
				id = R.drawable.tram_stop_favorite_big;
				break;
			case STOP_BIG:
				id = R.drawable.tram_stop_big;
				break;
			case TRANSPORT_ICON:
				id = R.drawable.tram_icon;
				break;
			case TRANSPORT_COLOR:
				id = R.color.tram_color;
				break;
			case TRANSPORT_COLOR_DARK:
				id = R.color.tram_color_dark;
				break;
			case TRANSPORT_COLOR_FONT_LOW:
				id = R.color.tram_color_font_low;
				break;
			case TRANSPORT_COLOR_OVERLAY:
				id = R.color.tram_color_overlay;
				break;
			case TRANSPORT_COLOR_DARK_OVERLAY:
				id = R.color.tram_color_dark_overlay;
				break;
			case TRANSPORT_NIGHT_COLOR_OVERLAY:				
				id = R.color.tram_night_color_overlay;
				break;
			case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:				
				id = R.color.tram_night_color_dark_overlay;
				break;
		}
		return id;
	}
}
