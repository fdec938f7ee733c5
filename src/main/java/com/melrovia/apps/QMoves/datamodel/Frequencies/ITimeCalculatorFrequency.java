package com.melrovia.apps.QMoves.datamodel.Frequencies;

public interface ITimeCalculatorFrequency {
	/**
	 * lineIdentifier is passed on as a line index. towards is passed on to the line lookup.
	 */
	public FrequencyFriendly calculateFrequency(int lineIdentifier, String stopCode, boolean towards);
}
