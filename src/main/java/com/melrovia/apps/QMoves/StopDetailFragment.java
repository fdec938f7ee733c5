/*
 * Shows the timetable or service frequency of one line at one stop, under a bar in the line's
 * colour. setStopAndLine must run before the view is created: it stores the stop and line and, for
 * frequency-based transport, computes the frequency data that bindViews shows later. bindViews
 * chooses between the frequency summary and the full per-day timetable according to the
 * transport's timetable type, then picks the normal or night colour overlay. refreshDetails
 * redraws the timetable into the view that already exists.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrovia.apps.QMoves.datamodel.Frequencies.FrequencyFriendly;
import com.melrovia.apps.QMoves.datamodel.Frequencies.TimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.config.TransportTimeTables;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import app.common.FontUtils;

public class StopDetailFragment extends Fragment
{
    private Context context = null;
    private View view = null;
    private IStop stop = null;
    private ILine line;
    private TransportMngFactory.TransportType transportType = null;
    private FrequencyFriendly frequency;

    /**
     * The timetable type of the line's transport picks the calculator. Only the frequency path
     * keeps its result, in the frequency field; the minute values the two helpers return are not
     * stored here.
     */
    private void refreshNextBus()
    {
        if (TransportTimeTables.getTimeTableType(line.getTransportType()) == TransportTimeTables.TimeTableType.FREQUENCY_TIME_TABLE)
        {
            frequencyMinutes();
        }
        else
        {
            timeCalculatorMinutes();
        }
    }

    /**
     * Replaces frequency with a fresh calculation for this line, stop and direction.
     * showFrequencyText falls back to "" if this never ran.
     */
    private int frequencyMinutes()
    {
        TimeCalculatorFrequency tc = new TimeCalculatorFrequency(context, transportType);
        frequency = tc.calculateFrequency(line.getLineId(), stop.getCode(), line.isTowards());
        return frequency.mMinutesToNext;
    }

    private int timeCalculatorMinutes()
    {
        TimeCalculator tc = new TimeCalculator(context, transportType);
        return tc.calculateTime(line.getLineId(), stop.getCode(), line.isTowards());
    }

    /* Converts hours past midnight (e.g. "25:10") back to the 0-23 range */
    private String formatTime(String _time)
    {
        // A non-empty input must contain ':' after an integer hour, or parsing throws. Example:
        // "25:10" gives 25, which is reduced to 1 and returned as "1:10". "24:05" becomes "0:05"
        // with no leading zero, while "09:30" is returned unchanged. Empty strings are returned as
        // they are.
        if (_time.length() > 0)
        {
            int x = Integer.parseInt(_time.substring(0, _time.indexOf(":")));

            if (x >= 24)
            {
                x -= 24;
                _time = String.valueOf(x) + _time.substring(_time.indexOf(":"), _time.length());
            }
        }

        return _time;
    }

    /**
     * Does nothing when no stop is set. Each of the five schedules is a comma-separated list of
     * times, and a section is written only when its raw string is longer than one character. Each
     * time is followed by " - ", and sections are separated by a blank line.
     */
    private void showStopDetails(View _view)
    {
        if(stop != null)
        {
            String[] mondayToThursdayArray = stop.getTimeTableMondayToThursday().split(",");
            String[] saturdayArray = stop.getTimeTableSaturday().split(",");
            String[] sundayArray = stop.getTimeTableSunday().split(",");
            String[] workingDayArray = stop.getTimeTableWorkingDay().split(",");
            String[] fridaysArray = stop.getTimeTableFridays().split(",");
            int i;

            StringBuilder info = new StringBuilder();

            if (stop.getTimeTableMondayToThursday().length() > 1)
            {
                info.append(getString(R.string.monday_to_thursday_label));
                info.append("\n");
                // Monday-to-Thursday times are appended as stored, without passing through
                // formatTime.
                for (i = 0; i < mondayToThursdayArray.length; ++i)
                {
                    info.append(mondayToThursdayArray[i]);
                    info.append(" - ");
                }
                info.append("\n\n");
            }

            if (stop.getTimeTableWorkingDay().length() > 1)
            {
                info.append(getString(R.string.working_days_label));
                info.append("\n");
                for (i = 0; i < workingDayArray.length; ++i)
                {
                    info.append(formatTime(workingDayArray[i]));
                    info.append(" - ");
                }
                info.append("\n\n");
            }

            if (stop.getTimeTableFridays().length() > 1)
            {
                info.append(getString(R.string.fridays_label));
                info.append("\n");
                for (i = 0; i < fridaysArray.length; ++i)
                {
                    info.append(formatTime(fridaysArray[i]));
                    info.append(" - ");
                }
                info.append("\n\n");
            }

            if (stop.getTimeTableSaturday().length() > 1)
            {
                info.append(getString(R.string.saturday_label));
                info.append("\n");
                for (i = 0; i < saturdayArray.length; ++i)
                {
                    info.append(formatTime(saturdayArray[i]));
                    info.append(" - ");
                }
                info.append("\n\n");
            }

            // Sunday is the last section, so no trailing blank line follows it.
            if (stop.getTimeTableSunday().length() > 1)
            {
                info.append(getString(R.string.sunday_label));
                info.append("\n");
                for (i = 0; i < sundayArray.length; ++i)
                {
                    info.append(formatTime(sundayArray[i]));
                    info.append(" - ");
                }
            }

            TextView t = _view.findViewById(R.id.stop_detail_text);
            // A scrolling movement method lets a long timetable scroll inside the TextView.
            t.setMovementMethod(new ScrollingMovementMethod());
            t.setText(info);
        }
    }

    /**
     * Requires line to be set, because both the timetable type and the colour come from it.
     */
    private void bindViews(View _view)
    {
        if (TransportTimeTables.getTimeTableType(line.getTransportType()) == TransportTimeTables.TimeTableType.FREQUENCY_TIME_TABLE)
        {
            showFrequencyText(_view);
        }
        else
        {
            showStopDetails(_view);
        }

        /* Set background with transport line color */
        final View __v;
        __v = _view.findViewById(R.id.line_color_bar);

        ITransportMng mng = TransportMngFactory.createTransportMng(line.getTransportType(), context);
        // Night lines get the night colour overlay; the line number is also passed to select the
        // resource.
        boolean isNight = mng.isNightLine(line.getLineId());

        __v.setBackgroundResource
        (
                line.getGraphicalResId(isNight ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY :
                       ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY,
                       line.getNumber())

        );
    }

    private void showFrequencyText(View _view)
    {
        String text;

        if (frequency != null)
        {
            text = frequency.getFrequenciesSummary();
        }
        else
        {
            text = "";
        }


        TextView t = _view.findViewById(R.id.stop_detail_text);
        t.setMovementMethod(new ScrollingMovementMethod());
        t.setText(text);
    }

    private void applyFonts(Context _context, View _view)
    {
        FontUtils.applyFont(_context, _view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Replaces any context given to setStopAndLine with the activity's application context
        // before binding.
        context = getActivity().getApplicationContext();

        view = inflater.inflate(R.layout.fragment_stop_detail, container, false);

        bindViews(view);

        applyFonts(context, view);

        return view;
    }

    /**
     * Redraws only the timetable text; view must already exist.
     */
    public void refreshDetails()
    {
        showStopDetails(view);
    }

    public void setStopAndLine(Context _context,
                               IStop _stop,
                               ILine _line)
    {
        context = _context;
        stop = _stop;
        line = _line;

        // The calculators use the stop's transport type, while the timetable type and the colour
        // use the line's.
        transportType = _stop.getTransportType();

        refreshNextBus();
    }
}
