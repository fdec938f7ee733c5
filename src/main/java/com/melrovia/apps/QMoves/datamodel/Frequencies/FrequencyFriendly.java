/*
 * Carries the display-ready results of a frequency calculation: upcoming departure times as text,
 * a per-day timetable summary, other text fields, and the minutes until the next departure.
 * TimeCalculatorFrequency fills one instance through the setters and returns it, and readers use
 * the getters.
 */
package com.melrovia.apps.QMoves.datamodel.Frequencies;

public class FrequencyFriendly {
	private String mNextFrequencies = "";
	private String mNextTime = "";
	private String mFrequenciesSummary = "";
	private String mTodayFrequencies = "";
	/**
	 * This value can also be read directly as a public field, and -1 from the calculator means no
	 * band covers the current time.
	 */
	public int mMinutesToNext = 0;
	
	public String getFrequenciesSummary() {
		return mFrequenciesSummary;
	}
	public int getMinutesToNext() {
		return mMinutesToNext;
	}
	public String getNextFrequencies() {
		return mNextFrequencies;
	}
	public String getNextTime() {
		return mNextTime;
	}
	public String getTodayFrequencies() {
		return mTodayFrequencies;
	}
	public void setFrequenciesSummary(String frequenciesSummary) {
		this.mFrequenciesSummary = frequenciesSummary;
	}
	public void setMinutesToNext(int minutesToNext) {
		this.mMinutesToNext = minutesToNext;
	}
	public void setNextFrequencies(String nextFrequencies) {
		this.mNextFrequencies = nextFrequencies;
	}
	public void setNextTime(String nextTime) {
		this.mNextTime = nextTime;
	}
	public void setTodayFrequencies(String todayFrequencies) {
		this.mTodayFrequencies = todayFrequencies;
	}
	

}
