/*
 * Mutable holder for a line's next bus time and whether that time comes from real-time data.
 */
package com.melrovia.apps.QMoves.datamodel;

public class LineTransferInfo {
    private Integer _nextBusTime;
    private Boolean _isRealTime;

    /**
     * Starts at 0 and false, so both getters return non-null values until a setter stores null.
     */
    public LineTransferInfo(){
        _nextBusTime = 0;
        _isRealTime = false;
    }

    public Boolean getIsRealTime(){
        return _isRealTime;
    };

    public Integer getNextBusTime(){
        return _nextBusTime;
    }

    public void setRealTime(Boolean val){
        _isRealTime = val;
    }

    public void setNextBusTime(Integer val){
        _nextBusTime = val;
    }

}
