/*
 * Holds the DataItem list found under Incident's ListaIncident key.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListaIncident {
	@SerializedName("data")
	private List<DataItem> data;

	public List<DataItem> getData() {
		return data;
	}
}
