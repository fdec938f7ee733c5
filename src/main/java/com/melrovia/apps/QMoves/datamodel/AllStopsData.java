/*
 * Bundles a list of stops with a map from string keys to string values.
 */
package com.melrovia.apps.QMoves.datamodel;

import java.util.HashMap;
import java.util.List;

public class AllStopsData {
    public List<IStop> stopsList;
    public HashMap<String, String> stopsLineDataMap;
}
