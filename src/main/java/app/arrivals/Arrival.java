/*
 * Holds one predicted bus arrival at a stop: a stop code, a line code and the seconds until
 * arrival. From those seconds it derives whole minutes and a display text capped at ">20".
 */
package app.arrivals;

public class Arrival {
    private String stopCode;
    private String lineCode;
    private Integer arrivalSeconds;

    public Arrival(String _stopCode, String _lineCode, Integer _arrivalSeconds){
        stopCode = _stopCode;
        lineCode = _lineCode;
        arrivalSeconds = _arrivalSeconds;
    }

    public String getLineCode() {
        return lineCode;
    }

    public String getStopCode() {
        return stopCode;
    }

    public Integer getArrivalMinutes() {
        // Integer division truncates, so 119 seconds gives 1 minute; a null arrivalSeconds fails
        // when it is unboxed.
        Integer minutes = arrivalSeconds / 60;
        return minutes;
    }

    /** Return the time as minutes except if the time exceeds 20 minutes the return value
     * will be ">20" */
    public String getArrivalText() {
        Integer minutes = getArrivalMinutes();
        String result = minutes > 20 ? ">20" : minutes.toString();

        return result;
    }

    public Integer getArrivalSeconds() {
        return arrivalSeconds;
    }

}
