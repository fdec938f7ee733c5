/*
 * Plain mutable holder for one line's real-time fields, filled through setters and read back
 * through getters with nothing validated or derived.
 */
package com.melrovia.apps.QMoves.datamodel.realtime;

public class LineRealTime {	
	private String lineNumber;
    private String lineRtCode;
	private String shortName;
	private String name;        	
	private String destinationCode;
	private boolean towards;	// boolean - Indicador de "towards"
	
	/**
	 * Returns null until setDestinationCode is called, as no field here gets a default value.
	 */
	public String getDestinationCode() {
		return destinationCode;
	}
	public String getLineNumber() {
		return lineNumber;
	}
	public String getLineRtCode() {
		return lineRtCode;
	}
	public String getName() {
		return name;
	}
	public String getShortName() {
		return shortName;
	}
	/**
	 * False unless setTowards(true) was called, since booleans start false.
	 */
	public boolean isTowards() {
		return towards;
	}
	public void setDestinationCode(String _destCode) {
		destinationCode = _destCode;
	}
	public void setLineNumber(String _lineNumber) {
		lineNumber = _lineNumber;
	}
	public void setLineRtCode(String _lineRtCode) {
		lineRtCode = _lineRtCode;
	}
	public void setName(String _lineName) {
		name = _lineName;
	}
	public void setShortName(String _shortName) {
		shortName = _shortName;
	}
	/**
	 * Stores the value as given, replacing any earlier one.
	 */
	public void setTowards(boolean _towards) {
        towards = _towards;
    }
}
