/*
 * Maps a transport type to a new stop object of the matching class. SUBURBAN_BUS, or a null type,
 * matches no branch, so the result can be null.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

public class TransportStopFactory {
	
	public static IStop createStop(TransportType transportMngType) {
		IStop stop = null;
		
		if (transportMngType == TransportType.BUS)
			stop = new BusStop();
		if (transportMngType == TransportType.SUBWAY)
			stop = new SubwayStop();
		if (transportMngType == TransportType.TRAM)
			stop = new TramStop();
		if (transportMngType == TransportType.TRAIN)
			stop = new TrainStop();
			
		return stop;
	}

}
