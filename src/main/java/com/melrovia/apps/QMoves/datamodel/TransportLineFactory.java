/*
 * Maps a transport type to a new line object of the matching class. SUBURBAN_BUS, or a null type,
 * matches no branch, so the result can be null.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

public class TransportLineFactory {
	
	public static ILine createLine(TransportType transportMngType) {
		ILine line = null;
		
		if (transportMngType == TransportType.BUS)
			line = new BusLine();
		if (transportMngType == TransportType.SUBWAY)
			line = new SubwayLine();
		if (transportMngType == TransportType.TRAM)
			line = new TramLine();
		if (transportMngType == TransportType.TRAIN)
			line = new TrainLine();
			
		return line;
	}

}
