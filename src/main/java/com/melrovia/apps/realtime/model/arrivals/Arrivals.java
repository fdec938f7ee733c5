/*
 * Top-level JSON envelope read by Gson: code, datetime and description strings plus a list of
 * DataItem records. Any key missing from the JSON leaves its field null.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Arrivals {
	@SerializedName("data")
	private List<DataItem> data;

	@SerializedName("code")
	private String code;

	@SerializedName("datetime")
	private String datetime;

	@SerializedName("description")
	private String description;

	public String getCode() {
		return code;
	}

	public List<DataItem> getData() {
		return data;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getDescription() {
		return description;
	}
}
