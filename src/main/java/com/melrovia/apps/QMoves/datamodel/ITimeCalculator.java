package com.melrovia.apps.QMoves.datamodel;

public interface ITimeCalculator {
    /**
     * The result depends on the stop position, an arrival time given as text, and the direction
     * flag.
     */
    int calculateTime(int _position, String _arriveTime, boolean _towards);

}
