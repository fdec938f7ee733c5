/*
 * Estimates how many minutes remain until the next scheduled departure at a stop. calculateTime
 * gets a transport manager for the stored type and finds the stop. getScheduleForToday then picks
 * today's comma-separated timetable, and secondsUntilNextDeparture's seconds become whole minutes.
 * formatMinutesForDisplay renders such a count as short text, with -1 marking a missing result.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeCalculator implements ITimeCalculator
{
	/**
	 * Both fields are handed to the transport manager factory on every calculateTime call.
	 */
	private Context mContext = null;
	private TransportMngFactory.TransportType mTransportType;
	
	
	public TimeCalculator(Context _context, TransportMngFactory.TransportType _transportType)
	{
		mContext = _context;
		mTransportType = _transportType;
	}
	
	
	/**
	 * Entries are read in order as hour:minute on today's date and the first later than now wins,
	 * so the array must be ascending. Example: at 10:15:30, entries 10:10 and 10:40 give about
	 * 1500 seconds, because the current seconds carry over. An entry equal to now, or none later,
	 * leaves -1; an entry without a colon or with non-digits gives 0.
	 */
	public static int secondsUntilNextDeparture(String [] _departures)
	{
		//returns -1 if the nearest departure cannot be calculated
		int retVal = -1;
		Calendar closestDeparture = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		Date tmp_date = new Date();
		
		try
		{
			for (String dpt : _departures)
			{
				int hour = Integer.parseInt(dpt.substring(0, dpt.indexOf(":")));
				int minutes = Integer.parseInt(dpt.substring(dpt.indexOf(":")+1));
				tmp_date.setHours(hour); tmp_date.setMinutes(minutes);
				closestDeparture.setTime(tmp_date);
				if (now.before(closestDeparture))
				{
					Long diff  = Long.valueOf(closestDeparture.getTimeInMillis() - now.getTimeInMillis());
					// Division drops leftover milliseconds.
					retVal = (int) (diff / 1000);
					break;
				}
				else if (now.after(closestDeparture))
					continue;
				else //eg. now.equals(closestDeparture)
				{
					break;
				}
			}
		}
		catch(NumberFormatException nfe) //Wrong format of schedule
		{
			retVal = 0;
		}
		catch(IndexOutOfBoundsException iofbe) 
		{
			retVal = 0;
		}
		return retVal;
	}
	
	/**
	 * Night lines use the Saturday table from Saturday 08:00 to Sunday 07:59, so service past
	 * midnight stays on it, while Saturday morning and Sunday from 08:00 fall back to the
	 * working-day table. Friday and Monday to Thursday take their own tables only when they hold
	 * at least three entries.
	 */
	public static String[] getScheduleForToday(IStop _stop, boolean isNightLine)
	{
		Calendar now = new GregorianCalendar();
		String [] scheduleWorkingDay = _stop.getTimeTableWorkingDay().split(",");
		String [] scheduleSaturday = _stop.getTimeTableSaturday().split(",");
		String [] scheduleSunday = _stop.getTimeTableSunday().split(",");
		String [] scheduleMonToThu = _stop.getTimeTableMondayToThursday().split(",");
		String [] scheduleFriday = _stop.getTimeTableFridays().split(",");

		int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
		int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
		
		if (isNightLine){
			if (dayOfWeek == Calendar.SATURDAY && hourOfDay > 7)
				return scheduleSaturday;
			else if (dayOfWeek == Calendar.SUNDAY && (hourOfDay>=0 && hourOfDay < 8))
				return scheduleSaturday;
			else if (dayOfWeek == Calendar.FRIDAY){
				// An alternative schedule is only used when it has more than 2 entries; otherwise
				// scheduleWorkingDay is kept.
				if (scheduleFriday.length > 2)
					return scheduleFriday;
				else
					return scheduleWorkingDay;
			}
			else if (dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY)
				if (scheduleMonToThu.length > 2)
					return scheduleMonToThu;
		}
		else {
			if (dayOfWeek == Calendar.SATURDAY)
				return scheduleSaturday;
			else if (dayOfWeek == Calendar.SUNDAY)
				return scheduleSunday;
			else if (dayOfWeek == Calendar.FRIDAY && scheduleFriday.length > 2)
				return scheduleFriday;
			else if (dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY)
				if (scheduleMonToThu.length > 2)
					return scheduleMonToThu;
		}

		// This is also reached on Monday to Thursday when scheduleMonToThu has 2 or fewer entries.
		return scheduleWorkingDay;
		
	}
	

	
	@Override
	public int calculateTime(int _lineNumber, String _stopCode,	boolean _towards)
	{
		// A new manager is built on each call, and a null one means no estimate.
		ITransportMng transportMng = TransportMngFactory.createTransportMng(mTransportType, mContext);
		if (transportMng == null) return -1;
		
		int retVal = -1;
		
		boolean isNightLine = transportMng.isNightLine(_lineNumber);

    	IStop currentStop = transportMng.findStop(_lineNumber, _towards, _stopCode, true);
    	if (currentStop != null)
    	{
    		mContext.getString(R.string.timeCalculationText);
    		String [] timings = getScheduleForToday(currentStop, isNightLine);
    		if (timings != null)
			{
				int closestDepartureSeconds = secondsUntilNextDeparture(timings);
				// Minutes are truncated: 1500 s gives 25, 59 s gives 0, and the 0 from a parse
				// failure stays 0.
				if (closestDepartureSeconds != -1)
					return (closestDepartureSeconds)/60;
			}
    	}
       		
		return retVal;
	}
	
	
	/**
	 * 0 shows as "0" and 1 to 99 as digits; above 99 or negative, such as calculateTime's -1,
	 * shows a hyphen.
	 */
	public static String formatMinutesForDisplay(Context _context, Integer _minutesForNextLine)
	{
		String str = "";
		
		if (_minutesForNextLine == 0)
			str = "0"; 
		else if (_minutesForNextLine > 99) //No time or time is too long...
			str = "-"; //Hyphen
		else if (_minutesForNextLine > 0) 
			str = _minutesForNextLine.toString() ;
		else //No time or time is too long...
			str = "-"; //Hyphen
		
		return str;
	}
	
	
	
}
