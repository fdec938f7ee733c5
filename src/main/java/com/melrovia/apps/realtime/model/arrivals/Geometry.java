/*
 * Gson model of a shape: a type string and a Double list whose order and length are taken from the
 * JSON unchecked.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Geometry {
	@SerializedName("coordinates")
	private List<Double> coordinates;

	@SerializedName("type")
	private String type;

	public List<Double> getCoordinates() {
		return coordinates;
	}

	public String getType() {
		return type;
	}
}
