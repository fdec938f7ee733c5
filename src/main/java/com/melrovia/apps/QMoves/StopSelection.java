package com.melrovia.apps.QMoves;

import com.melrovia.apps.QMoves.datamodel.IStop;

/**
 * Pairs a stop with its distance in metres from a searched point. Both fields are public and mutable.
 */
public class StopSelection {
	
	public int distance;
	public IStop stop;

}
