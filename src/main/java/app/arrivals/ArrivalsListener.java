/*
 * Callback through which an arrivals fetch reports its list, its outcome and its stop id.
 */
package app.arrivals;

import java.util.List;

public interface ArrivalsListener {
    enum ArrivalsResult { OK, ERROR_COMMUNICATION_BREAKDOWN, GENERIC_ERROR } ;

    void onArrivalsResult(List<Arrival> arrivals, ArrivalsResult result, String stopId);
}
