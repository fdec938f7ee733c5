package com.melrovia.apps.QMoves.datamodel;

public interface ITimeCalculator {
    /**
     * The result depends on the line number, the stop code and the direction flag.
     */
    int calculateTime(int _lineNumber, String _stopCode, boolean _towards);

}
