/*
 * Turns a calculated route combination into an ordered list of steps and turns each step back into
 * a line of text for the user. The public constructor calls buildSteps. It emits START, a WALK,
 * then either one TRANSPORT leg or TRANSPORT-WALK-TRANSPORT for a transfer, then a final WALK and
 * DESTINATION, which gives 5 or 7 steps. Stop counts and ride distances for each leg come from
 * finding the boarding and alighting stops in the line's stop list by code. describe, and the
 * static describeStep wrapper for an already built list, rely on those exact sizes and positions
 * to pick the text for each index.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;

import java.util.ArrayList;
import java.util.List;

public class RouteStepList
{
    public enum StepType
    {
        START, WALK, TRANSPORT, DESTINATION
    }
    /**
     * Holds one step; which fields matter depends on type. START and DESTINATION use address, WALK
     * uses stop and distance, and TRANSPORT uses line, stopCount, distance and stop. Because Step
     * is an inner class, each instance is created through a RouteStepList.
     */
    public class Step
    {
        public StepType type;
        public ILine line;
        public IStop stop;
        /**
         * For TRANSPORT steps this is whole metres summed between consecutive stops; for WALK
         * steps it is copied unchanged from the route combination.
         */
        public int distance;
        public int stopCount;
        public String address;
    }

    /**
     * Holds 5 entries for a direct route or 7 with a transfer; describe returns "" for any other
     * size.
     */
    private ArrayList<Step> steps = null;

    private RouteStepList(ArrayList<Step>_list)
    {
        steps = _list;
    }

    /**
     * Any kind other than 0 is treated as a transfer. Example: a direct route gives START, WALK to
     * the boarding stop, TRANSPORT to destLine.stop, WALK, DESTINATION. The method also assigns
     * the steps field itself before returning it.
     */
    private ArrayList<Step> buildSteps(MultiTransportRouteCalculator.RouteCombination _routeCombination,
                                       String _startAddress,
                                       String _destinationAdress)
    {
        steps = new ArrayList<>(7);

        Step s;

        s = new Step();
        s.type = StepType.START;
        s.address = _startAddress;
        steps.add(s);

        s = new Step();
        s.type = StepType.WALK;
        s.distance = _routeCombination.startLine.distance;
        s.stop = _routeCombination.startLine.stop;
        steps.add(s);

        if (_routeCombination.kind == 0) // direct
        {
            s = new Step();
            s.type = StepType.TRANSPORT;
            s.line = _routeCombination.startLine.line;
            // stopCount holds the number of stops ridden, which describe() prints through
            // step_stops_format. distance holds the summed distance in metres between the two
            // stops.
            s.stopCount = stopsBetween(s.line.getStops(), _routeCombination.startLine.stop, _routeCombination.destLine.stop);
            s.distance = distanceBetweenStops(s.line.getStops(), _routeCombination.startLine.stop, _routeCombination.destLine.stop);
            s.stop = _routeCombination.destLine.stop;
            steps.add(s);
        }
        else // transfer
        {
            // The first leg ends at transfer.fromStop. The walk then leads to transfer.toStop,
            // where the second leg on destLine's line begins.
            s = new Step();
            s.type = StepType.TRANSPORT;
            s.line = _routeCombination.startLine.line;
            s.stopCount = stopsBetween(s.line.getStops(), _routeCombination.startLine.stop, _routeCombination.transfer.fromStop);
            s.distance = distanceBetweenStops(_routeCombination.startLine.line.getStops(), _routeCombination.startLine.stop, _routeCombination.transfer.fromStop);
            s.stop = _routeCombination.transfer.fromStop;
            steps.add(s);

            s = new Step();
            s.type = StepType.WALK;
            s.distance = _routeCombination.transfer.distance;
            s.stop = _routeCombination.transfer.toStop;
            steps.add(s);

            s = new Step();
            s.type = StepType.TRANSPORT;
            s.line = _routeCombination.destLine.line;
            s.stopCount = stopsBetween(s.line.getStops(), _routeCombination.transfer.toStop, _routeCombination.destLine.stop);
            s.distance = distanceBetweenStops(_routeCombination.destLine.line.getStops(), _routeCombination.transfer.toStop, _routeCombination.destLine.stop);
            s.stop = _routeCombination.destLine.stop;
            steps.add(s);
        }

        // The final walk reuses destLine.stop, the stop where the last TRANSPORT step ends, with
        // destLine.distance as its length.
        s = new Step();
        s.type = StepType.WALK;
        s.distance = _routeCombination.destLine.distance;
        s.stop = _routeCombination.destLine.stop;
        steps.add(s);

        s = new Step();
        s.type = StepType.DESTINATION;
        s.address = _destinationAdress;
        steps.add(s);

        return steps;
    }

    /**
     * Counts the stops ridden as the absolute difference of the two stops' first positions, so the
     * direction of travel does not matter. Codes are matched case-insensitively. Example: a source
     * at index 2 and a destination at index 7 give 5. Returns 0 if either stop is not in the list.
     */
    private int stopsBetween(List<IStop> stops_list, IStop _srcStop, IStop _dstStop)
    {
        /* Obtain index of source stop */
        int i_src = -1;
        for (int i = 0; i < stops_list.size(); i++)
        {
            if (stops_list.get(i).getCode().equalsIgnoreCase(_srcStop.getCode()))
            {
                i_src = i;
                break;
            }
        }
        if (i_src == -1)
        {
            return 0;
        }

        /* Obtain index of destination stop */
        int i_dst = -1;
        for (int i = 0; i < stops_list.size(); i++)
        {
            if (stops_list.get(i).getCode().equalsIgnoreCase(_dstStop.getCode()))
            {
                i_dst = i;
                break;
            }
        }
        if (i_dst == -1)
        {
            return 0;
        }

        return Math.abs(i_src - i_dst);
    }


    /**
     * Finds both stops the same way as stopsBetween and returns 0 if either is absent. Otherwise
     * it sums the straight-line distances between each consecutive pair of stops, from the lower
     * index to the higher.
     */
    private int distanceBetweenStops(List<IStop> stops_list,
                                     IStop src,
                                     IStop dst)
    {
        /* Obtain index of source stop */
        int i_src = -1;
        for (int i = 0; i < stops_list.size(); i++)
        {
            if (stops_list.get(i).getCode().equalsIgnoreCase(src.getCode()))
            {
                i_src = i;
                break;
            }
        }
        if (i_src == -1)
        {
            return 0;
        }

        /* Obtain index of destination stop */
        int i_dst = -1;
        for (int i = 0; i < stops_list.size(); i++)
        {
            if (stops_list.get(i).getCode().equalsIgnoreCase(dst.getCode()))
            {
                i_dst = i;
                break;
            }
        }
        if (i_dst == -1)
        {
            return 0;
        }

        // Orders the indices so the sum runs forward whatever the travel direction. Example: a
        // source at 3 and a destination at 1 give init 1 and end 3, so segments 1→2 and 2→3 are
        // summed.
        int init, end;
        if (i_src > i_dst)
        {
            init = i_dst;
            end = i_src;
        }
        else
        {
            init = i_src;
            end = i_dst;
        }
        LatLng src_loc;
        LatLng dst_loc;
        float[] results = new float[4];
        int totalDistance = 0;
        /* Sum the distances between each pair of consecutive stops */
        for (int i = init; (i < end) && (i < stops_list.size()); )
        {
            // Coordinates pass through floatValue before the LatLng is built. i is advanced
            // between the two reads, so each pass measures stop i to stop i+1; since i stays below
            // end, i+1 never passes the last index.
            src_loc = new LatLng(stops_list.get(i).getLatitude().floatValue(), stops_list.get(i).getLongitude().floatValue());

            i++;

            dst_loc = new LatLng(stops_list.get(i).getLatitude().floatValue(), stops_list.get(i).getLongitude().floatValue());

            Location.distanceBetween(src_loc.latitude,
                                     src_loc.longitude,
                                     dst_loc.latitude,
                                     dst_loc.longitude,
                                     results);
            // Location.distanceBetween writes the distance in metres into results[0]. Each segment
            // is truncated to whole metres before it is added, so fractions are dropped per
            // segment.
            totalDistance += (int) results[0];
        }
        if (end == -1)
        {
            return 0;
        }
        return totalDistance;
    }

    /**
     * Describes a step of a list held outside this class by wrapping it in the private
     * constructor. A null list gives null rather than "".
     */
    public static String describeStep(Context _context,
                                      ArrayList<Step> _stepList, int _position)
    {
        if(_stepList == null)
        {
            return null;
        }
        RouteStepList routeStepList = new RouteStepList(_stepList);
        return routeStepList.describe(_context, _position);
    }

    public String describe(Context context, int stepPosition)
    {
        // Only sizes 5 and 7 get past the next check, so more than 5 means the 7-step transfer
        // layout.
        boolean hasTransfer = (steps.size() > 5);

        if ((steps.size() != 7) && (steps.size() != 5))
        {
            return "";
        }

        if ((stepPosition < 0) || (stepPosition >= steps.size()))
        {
            return "";
        }

        Step step = steps.get(stepPosition);

        // Index 6 exists only in the 7-step list; in the 5-step list DESTINATION is at index 4 and
        // is handled below.
        if ((stepPosition == 0) || (stepPosition == 6))
        {
            /* START or DESTINATION */
            return step.address;
        }
        else if (stepPosition == 1) // after start
        {
            // The walk target's transport name comes from the stop itself, because WALK steps
            // carry no line.
            return context.getString(R.string.step_walk_to) + ' ' + context.getString(step.stop.getTransportNameResId(context)) + ": " + step.stop.getName();
        }
        else if (stepPosition == 2) // first transport leg
        {
            return context.getString(R.string.step_take) + ' ' +
                   context.getString(step.line.getTransportNameResId(context)) + ' ' +
                   step.line.getShortName() + ".\n" +
                   String.format(context.getString(R.string.step_stops_format), step.stopCount) + ", " + context.getString(R.string.step_get_off_at) + ' ' +
                   step.stop.getName();
        }
        else if (stepPosition == 3) // after first transport leg
        {
            // With a transfer, index 3 is the walk between the two legs; without one it is the
            // final walk.
            if (hasTransfer)
            {
                return context.getString(R.string.step_walk_to) + ' ' + step.stop.getName();
            }
            else
            {
                return context.getString(R.string.step_walk_to_destination);
            }
        }
        else if (stepPosition == 4) // second transport leg
        {
            if (hasTransfer)
            {
                return context.getString(R.string.step_take) + ' ' +
                        context.getString(step.line.getTransportNameResId(context)) + ' ' +
                        step.line.getShortName() + ".\n" +
                        String.format(context.getString(R.string.step_stops_format), step.stopCount) + ", " + context.getString(R.string.step_get_off_at) + ' ' +
                        step.stop.getName();
            }
            else
            {
                // In the 5-step layout index 4 is DESTINATION, so its address is returned.
                return step.address;
            }
        }
        else if (stepPosition == 5) // after second transport leg
        {
            return context.getString(R.string.step_walk_to_destination);
        }
        return "";
    }

    public ArrayList<Step> getSteps()
    {
        return steps;
    }

    /**
     * Needs a route combination whose startLine and destLine are set, and also transfer for a
     * transfer kind, because buildSteps reads them directly.
     */
    public RouteStepList(MultiTransportRouteCalculator.RouteCombination _routeCombination,
                         String _startAddress,
                         String _destinationAdress)
    {
        steps = buildSteps(_routeCombination,
                           _startAddress,
                           _destinationAdress);
    }
}
