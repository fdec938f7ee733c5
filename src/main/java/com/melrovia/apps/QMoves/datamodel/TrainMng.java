/*
 * Transport manager for trains. The constructor fills the superclass's context, id prefix and
 * type, and the overrides supply train resource ids while reporting no code lookup and no
 * real-time data.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

public class TrainMng extends GenericTransportMng {

	

	public TrainMng(Context _context){
		super.mContext = _context;
		super.mTransportIdPrefix = "train_";
		super.mTransportType = TransportMngFactory.TransportType.TRAIN;
	}
	
	
	@Override
	public int getResourceId(TransportResourceType _resource) 
	{
		int retVal = -1;
		
		switch(_resource)
		{
		case NEWS_ICON: 
			retVal = R.drawable.trainNewsIcon; 
			break;
		case TAB_SELECTOR:
			retVal = R.drawable.trainTabSelector; 
			break;
		// The line list and line stops views share one icon.
		case LINELIST_ICON:
			retVal = R.drawable.trainListIcon;
			break;
		case LINESTOPS_ICON:
			retVal = R.drawable.trainListIcon;
			break;
		case TRANSPORT_NAME:
			retVal = R.string.trainTransportName;
			break;
		case NEWS_COLOR:
			retVal =  R.color.trainNewsColor;  
			break;
		}
		
		return retVal;
	}

	
	/**
	 * Codes are never recognised for trains: lookup gives -1 and validation false.
	 */
	@Override
	public int getLineNumberByCode(String _code) {
		return -1;
	}

	@Override
	public boolean isValidCode(String _code) {
		return false;
	}


	@Override
	public boolean hasRealTime() {
		return false;
	}
	
	
}
