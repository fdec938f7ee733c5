/*
 * Works out, for one stop on one line, the minutes until the next departure, a short list of
 * upcoming clock times and a per-day timetable summary. It does this from frequency bands, each
 * with a period that repeats inside a start–end window. calculateFrequency loads the line through
 * the transport manager and finds the stop. It keeps the line's bands that match the stop's id
 * string and today's weekday, then passes them to getMinutesToNext, buildNextTimes and
 * buildSummary in turn. All results go into one FrequencyFriendly held in a field, so every call
 * returns the same object.
 */
package com.melrovia.apps.QMoves.datamodel.Frequencies;

import android.content.Context;
import android.text.format.Time;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeCalculatorFrequency implements ITimeCalculatorFrequency {
	private Context mContext;
	private TransportType mTransportType;
	/**
	 * This result object is shared by every calculateFrequency call, so when no manager or
	 * matching stop is found it still holds the earlier call's values or its defaults.
	 */
	FrequencyFriendly mFrequency;
	
	public TimeCalculatorFrequency(Context context, TransportType transportType) {
		mContext = context;
		mTransportType = transportType;
		mFrequency = new FrequencyFriendly();
	}
	
	/**
	 * Moves the given Time in place by going through epoch millis, and returns that same object
	 * rather than a copy.
	 */
	private Time addSeconds(Time toAdd, long seconds) {
		long secondsInMillis = seconds * 1000;
		long millis = secondsInMillis + toAdd.toMillis(true);
		toAdd.set(millis);
		
		return toAdd;
	}

	/**
	 * Writes one line per band whose day matches case-insensitively, as start - end, the hours
	 * label, the period in minutes and the minutes label. A named band gets its name on its own
	 * line first. An unmatched day gives the empty string.
	 */
	private String buildDayFrequencies(ArrayList<Frequency> frequencies, String day) {
		StringBuilder str = new StringBuilder();
		
		for (Frequency frequency : frequencies) {
			if (frequency.day.equalsIgnoreCase(day)) {
				if (!frequency.name.isEmpty()) {
					str.append("\n");
					str.append(frequency.name);
					str.append("\n");
				}
				str
					.append(frequency.timeStart + " - " + frequency.timeEnd + " " + 
							mContext.getString(R.string.freq_hours));
				// The period is stored in seconds and integer division drops the remainder: 900
				// shows as 15, and 90 shows as 1.
				str.append(" " + (Integer.valueOf(frequency.frequency)/60) + " ");
				str.append(mContext.getString(R.string.freq_minutes));				
				str.append("\n");
			}
			
		}
		
		return str.toString();
	}
	
	/**
	 * Sections come in a fixed order: normal days from the "daily" bands, then Friday only if it
	 * has bands, then Saturday and Sunday, whose headers appear even when they have no bands.
	 */
	private String buildSummary(ArrayList<Frequency> frequencies) {
		StringBuilder str = new StringBuilder(mContext.getString(R.string.freq_normaldays));
		str.append("\n");
		str.append(buildDayFrequencies(frequencies, "daily"));
		
		String friday = buildDayFrequencies(frequencies, "friday");
		if (friday != null && !friday.isEmpty()) {
			str.append("\n");
			str.append(mContext.getString(R.string.freq_friday));
			str.append("\n");
			str.append(friday);
		}
		
		str.append("\n");
		str.append(mContext.getString(R.string.freq_saturday));
		str.append("\n");
		str.append(buildDayFrequencies(frequencies, "saturday"));
		
		str.append("\n");
		str.append(mContext.getString(R.string.freq_sunday));
		str.append("\n");
		str.append(buildDayFrequencies(frequencies, "sunday"));
		
		return str.toString();
	}
	
	/**
	 * Returns up to three comma-separated departure times at the stop for one band. It does so
	 * only when the current time falls inside the band's window for today; otherwise it returns
	 * the empty string.
	 */
	private String buildNextTimes(Frequency nextFrequency, int numTimes, IStop stop) {
		String nextTimes = "";
		Calendar calendarStart = new GregorianCalendar();
		Calendar calendarEnd = new GregorianCalendar();
		Calendar calendarNow = new GregorianCalendar();
		
		if (!nextFrequency.timeStart.isEmpty()) {							
			// Hours come from characters 0-1 and minutes from 3-4, so a shorter or non-numeric
			// string throws. Seconds and millis keep the current time's values.
			calendarStart.set(Calendar.HOUR_OF_DAY, Integer.valueOf(nextFrequency.timeStart.substring(0, 2)));
			calendarStart.set(Calendar.MINUTE, Integer.valueOf(nextFrequency.timeStart.substring(3, 5)));
			calendarEnd.set(Calendar.HOUR_OF_DAY, Integer.valueOf(nextFrequency.timeEnd.substring(0, 2)));
			calendarEnd.set(Calendar.MINUTE, Integer.valueOf(nextFrequency.timeEnd.substring(3, 5)));
			
			if (!calendarNow.before(calendarStart) && !calendarNow.after(calendarEnd)) {
				// The first departure is offset once by the stop order, in seconds, then stepped by
				// the period: order 120 and period 600 give start plus 2, 12, 22 minutes and so on.
				calendarStart.add(Calendar.SECOND, stop.getSecondsToHere());
				while (calendarStart.before(calendarNow)) {								
					calendarStart.add(Calendar.SECOND, Integer.valueOf(nextFrequency.frequency));
				}
				
				for (int i = 0; i<3; i++) {
					nextTimes += String.format("%s:%s",
							calendarStart.get(Calendar.HOUR_OF_DAY), calendarStart.get(Calendar.MINUTE));
					calendarStart.add(Calendar.SECOND, Integer.valueOf(nextFrequency.frequency));
					// The loop stops as soon as the next step passes the window's end, so no
					// separator trails: with end 10:30 and times 10:12 and 10:22, the result is
					// "10:12, 10:22".
					if (calendarStart.after(calendarEnd)) return nextTimes;
					if (i < 2) nextTimes += ", ";
				}										
				
				return nextTimes;
			}
		}
		
		return nextTimes;
	}
	
	
	/**
	 * Returns the minutes until the next departure at the given stop, using the first
	 * frequency whose time range contains the current time, or -1 if there is none.
	 * Parameters: frequencies: A list with all the possible frequencies for the given conditions
	 * stop: The stop for which becomes this calculation
	 * 
	 */
	private int getMinutesToNext(ArrayList<Frequency> frequencies, IStop stop) {
		// All three Times start at now, and each band's hour and minute are set onto
		// calendarStart's date, so every window is taken as today.
		Time calendarStart = new Time();
		calendarStart.setToNow();
		Time calendarEnd = new Time(); 
		calendarEnd.setToNow();
		Time calendarNow = new Time();
		calendarNow.setToNow();
	
		for (Frequency nextFrequency : frequencies) {		
			// Bands missing a start, end or period are skipped, so they are never parsed.
			if (!nextFrequency.timeStart.isEmpty() && !nextFrequency.timeEnd.isEmpty() && !nextFrequency.frequency.isEmpty()) {
				calendarStart.set(0, Integer.valueOf(nextFrequency.timeStart.substring(3, 5)),					
						Integer.valueOf(nextFrequency.timeStart.substring(0, 2)),
						calendarStart.monthDay,
						calendarStart.month,
						calendarStart.year);
							
				calendarEnd.set(0, Integer.valueOf(nextFrequency.timeEnd.substring(3, 5)),					
						Integer.valueOf(nextFrequency.timeEnd.substring(0, 2)),
						calendarStart.monthDay,
						calendarStart.month,
						calendarStart.year);
				
				// The window is inclusive at both ends. The first band that contains now decides
				// the result, even if a later band would give an earlier departure.
				if (!calendarNow.before(calendarStart) && !calendarNow.after(calendarEnd)) {
					Time time = new Time();
					time.setToNow();
					time.set(0, Integer.valueOf(nextFrequency.timeStart.substring(3, 5)),					
							Integer.valueOf(nextFrequency.timeStart.substring(0, 2)),
							calendarStart.monthDay,
							calendarStart.month,
							calendarStart.year);
					
					time = addSeconds(time, stop.getSecondsToHere());
					
					long frequencySeconds = Integer.valueOf(nextFrequency.frequency);
					while (time.before(calendarNow)) {								
						time = addSeconds(time, frequencySeconds);
					}
					// Whole seconds are subtracted and then divided by 60, which truncates: now
					// 10:05:30 and a departure at 10:12:00 give 390 seconds, so 6 minutes. For
					// start 10:00, period 600, offset 120 and now 10:15, the steps run 10:02,
					// 10:12, 10:22, giving 7.
					int minutesDiff = ((int) (time.toMillis(true) / 1000) - (int) (calendarNow.toMillis(true) / 1000)) / 60;

					return minutesDiff;
				}
			}
		}
		
		return -1;
		
	}
	
	/**
	 * Example: BUS, index 12, towards true gives "bus_i12.xml". TRAIN takes the default
	 * branch and gets no prefix: "i12.xml".
	 */
	private String buildLineFileName(int lineIndex, TransportType transportMngType, boolean towards) {
		String prefix = "";
		switch (transportMngType) {
		case SUBURBAN_BUS:
			prefix = "suburbanbus_";
			break;
		case BUS:
			prefix = "bus_";			
			break;
		case SUBWAY:
			prefix = "subway_";
			break;
		case TRAM:
			prefix = "tram_";
			break;			
		default:
			break;
		}
		
		StringBuilder strBuilder;
		
		// The direction letter comes right after the prefix: i when towards is true, v otherwise.
		if (towards) strBuilder = new StringBuilder(prefix).append("i");
		else strBuilder = new StringBuilder(prefix).append("v");		
		
		prefix = strBuilder.toString() + lineIndex + ".xml";
		return prefix; 
	}

	@Override
	public FrequencyFriendly calculateFrequency(int lineIndex, String stopCode, boolean towards) {
		// A new manager is built on each call. createTransportMng gives null for TRAM and
		// SUBURBAN_BUS, and then the shared result comes back unchanged.
		ITransportMng transportManager = TransportMngFactory.createTransportMng(mTransportType, mContext);
		
		if (transportManager != null) {
			ILine line = transportManager.findLineByIndex(lineIndex, towards, "");
			IStop stop = null;
			for (IStop s: line.getStops()) {
				// stopCode is matched case-insensitively against each stop's getCode(), and the
				// first match wins.
				if (s.getCode().equalsIgnoreCase(stopCode)) {
					stop = s;
					break;
				}
			}		
			
			if (stop != null) {
				Calendar today = Calendar.getInstance();
				// Calendar.DAY_OF_WEEK is compared with the Calendar constants below to pick which
				// day bands apply today.
				int day = today.get(Calendar.DAY_OF_WEEK);
				
				ArrayList<Frequency> nextFrequencies = new ArrayList<Frequency>();
				
				for (Frequency frequency: line.getFrequencies()) {
					// A frequency applies to the stop when its id occurs anywhere in the stop's
					// frequencies id, as a substring.
					if (stop.getFrequenciesId().contains(frequency.id)) {
						// Each band is added at most once, because every match continues to the
						// next band. "daily" applies Monday to Friday, so on a Friday both
						// "friday" and "daily" bands are kept, in the line's order.
						if (frequency.day.equalsIgnoreCase("sunday") && day == Calendar.SUNDAY) {								
								nextFrequencies.add(frequency);
								continue;
						}
						if (frequency.day.equalsIgnoreCase("saturday") && day == Calendar.SATURDAY) {
							nextFrequencies.add(frequency);
							continue;
						}
						if (frequency.day.equalsIgnoreCase("friday") && day == Calendar.FRIDAY) {								
							nextFrequencies.add(frequency);
							continue;
						}
						if (frequency.day.equalsIgnoreCase("daily") && (day != Calendar.SUNDAY && day != Calendar.SATURDAY)) {
							nextFrequencies.add(frequency);										
						}
					}							
				}				
							
				// This gets -1 when none of the kept bands has a window containing now.
				int minutesTonext = getMinutesToNext(nextFrequencies, stop);
				mFrequency.setMinutesToNext(minutesTonext);
	
				
				// The first frequency yielding text wins. If none does, the next frequencies stay
				// empty.
				mFrequency.setNextFrequencies("");
				for (Frequency nextFrequency: nextFrequencies) {
					String nextFrequencyToStr = buildNextTimes(nextFrequency, 3, stop);
					if (!nextFrequencyToStr.isEmpty()) {
						mFrequency.setNextFrequencies(nextFrequencyToStr);
						break;
					}				
				}
				
				// The summary takes every band of the stop whatever today's day is, because
				// buildSummary groups them by day itself.
				ArrayList<Frequency> summaryFrequencies = new ArrayList<Frequency>();
				
				for (Frequency frequency: line.getFrequencies()) {
					if (stop.getFrequenciesId().contains(frequency.id)) {
							summaryFrequencies.add(frequency);							
					}							
				}	
				
				mFrequency.setFrequenciesSummary(buildSummary(summaryFrequencies));
			}			
		}		
		
		return mFrequency;
	}
}
