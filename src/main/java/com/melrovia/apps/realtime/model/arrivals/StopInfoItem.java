/*
 * Gson model for one StopInfo element of a DataItem: text labels, a Geometry and a StopLines
 * wrapper. Gson key matching is case-sensitive, so the capitalised Direction, StopLines and
 * Description keys must stay as written.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

public class StopInfoItem {
	@SerializedName("geometry")
	private Geometry geometry;

	@SerializedName("Direction")
	private String direction;

	@SerializedName("StopLines")
	private StopLines stopLines;

	@SerializedName("label")
	private String label;

	@SerializedName("Description")
	private String description;

	public String getDescription() {
		return description;
	}

	public String getDirection() {
		return direction;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public String getLabel() {
		return label;
	}

	public StopLines getStopLines() {
		return stopLines;
	}
}
