/*
 * Keeps one ordered transport list for urban routes and one for suburban routes, each starting as
 * bus only. It turns a transport's position in the chosen list into a numeric rank. setTransports
 * replaces a list outright, and getTransports returns the stored list itself, so callers share it.
 */
package com.melrovia.apps.QMoves.config;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.util.ArrayList;

public class TransportPriorities {

    private static ArrayList<TransportType> urbanTransports = TransportPriorities.defaultUrbanTransports();
    private static ArrayList<TransportType> suburbanTransports = TransportPriorities.defaultSuburbanTransports();

	
    public static ArrayList<TransportType> getTransports(boolean isSuburbanRoute) {
    	return (isSuburbanRoute) ? suburbanTransports : urbanTransports;
    }

    // Transports earlier in the priority list get a higher rank
    public static int getTransportRank(TransportType tt, boolean isSuburbanRoute) {
        int res = 0;
        ArrayList<TransportType> transportPriorities = TransportPriorities.getTransports(isSuburbanRoute);
        int i = 0;

        // Scans by enum identity and stops at the first match. If there is no match, i ends equal
        // to the list size.
        while (i < transportPriorities.size() && transportPriorities.get(i) != tt) {
            ++i;
        }

        // Example: with three entries, the first scores 300 and the third 100, and an absent type
        // scores 0. With the default one-entry list, BUS scores 100 and every other type 0.
        res = (transportPriorities.size() - i) * 100;

        return res;

    }

    
    private static ArrayList<TransportType> defaultSuburbanTransports() {
        ArrayList<TransportType> defTransports = new ArrayList<TransportType>();
        defTransports.add(TransportType.BUS);
        return defTransports;
    }

    private static ArrayList<TransportType> defaultUrbanTransports() {
        ArrayList<TransportType> defTransports = new ArrayList<TransportType>();
        defTransports.add(TransportType.BUS);
        return defTransports;
    }
    
    /**
     * Stores the caller's list reference as it is, and it takes effect for all later lookups on
     * that route kind.
     */
    public static void setTransports(ArrayList<TransportType> transports, boolean isSuburbanRoute) {
    	if (isSuburbanRoute) {
    		suburbanTransports = transports;
    	}
    	else {
    		urbanTransports = transports;
    	} 
    
    }
    
   
}
