/*
 * Holds one timetable band as strings: a day, start and end as "HH:MM", a period in seconds, and
 * an optional label.
 */
package com.melrovia.apps.QMoves.datamodel.Frequencies;

public class Frequency {	
	public String id = "";
	public String day = "";
	public String timeEnd = "";
	public String timeLast = "";
	public String timeStart = "";
	public String frequency = "";
	public String name = "";	
}
