/*
 * Wraps the DataItem list stored under a capital-D Data key, unlike the lowercase data key in
 * Arrivals.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StopLines {
	@SerializedName("Data")
	private List<DataItem> data;

	public List<DataItem> getData() {
		return data;
	}
}
