/*
 * Adds frequency lookups to a line: a list over a start–end range, or one for a position and
 * length, each for Sunday/holiday or not.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;

import java.util.ArrayList;

public interface ILineFrequency extends ILine {

    ArrayList<Frequency> findFrequencies(int start, int end, boolean vSundayOrHoliday);
    Frequency findFrequency(int _position, int length, boolean vSundayOrHoliday);
}
