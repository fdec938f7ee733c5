package com.melrovia.apps.QMoves;

import com.melrovia.apps.QMoves.datamodel.IStop;

/**
 * Pairs a stop with a priority. Both fields are public and mutable.
 */
public class StopSelection {
	
	public int priority;
	public IStop stop;

}
