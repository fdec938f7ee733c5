/*
 * Plain holder grouping a line, a stop and per-entry display state such as favourite, selection,
 * distance and arrival minutes.
 */
package com.melrovia.apps.QMoves;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;

public class StopLineEntry {

	ILine line;
	IStop stop;
	boolean towards;
	Integer lineNumber;
	Integer stopIndex;
	String stopCode;
	boolean isFavourite;
	boolean isSelected;
	int distance;
	String displayName;
	Integer arrivalMinutes;
	boolean loaded;
	boolean realTimeAvailable;
}
