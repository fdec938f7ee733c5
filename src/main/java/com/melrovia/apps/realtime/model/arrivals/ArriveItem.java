/*
 * Read-only Gson model for one element of DataItem's Arrive list, combining text fields, primitive
 * int values and a nested Geometry.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

public class ArriveItem {
	@SerializedName("isHead")
	private String isHead;

	@SerializedName("stop")
	private String stop;

	/**
	 * Numeric keys map to primitive int, so a key missing from the JSON reads back as 0 and cannot
	 * be told apart from a real zero. A non-integer value makes Gson throw during parsing.
	 */
	@SerializedName("DistanceBus")
	private int distanceBus;

	@SerializedName("geometry")
	private Geometry geometry;

	@SerializedName("deviation")
	private int deviation;

	@SerializedName("line")
	private String line;

	@SerializedName("destination")
	private String destination;

	@SerializedName("estimateArrive")
	private int estimateArrive;

	@SerializedName("positionTypeBus")
	private String positionTypeBus;

	@SerializedName("bus")
	private int bus;

	public int getBus() {
		return bus;
	}

	public String getDestination() {
		return destination;
	}

	public int getDeviation() {
		return deviation;
	}

	public int getDistanceBus() {
		return distanceBus;
	}

	public int getEstimateArrive() {
		return estimateArrive;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public String getIsHead() {
		return isHead;
	}

	public String getLine() {
		return line;
	}

	public String getPositionTypeBus() {
		return positionTypeBus;
	}

	public String getStop() {
		return stop;
	}
}
