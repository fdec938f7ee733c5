/*
 * Plain mutable holder pairing a stop name with its schedule text, both null until their setters
 * run.
 */
package com.melrovia.apps.QMoves;

public class StopSchedule {
    private String stopName;
    private String schedule;

    public String getSchedule() {
        return schedule;
    }

    public String getStopName() {
        return stopName;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
}
