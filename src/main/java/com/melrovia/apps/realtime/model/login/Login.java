/*
 * Top-level Gson envelope for login responses, shaped like Arrivals: code, datetime and
 * description strings around a list of login DataItem records.
 */
package com.melrovia.apps.realtime.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Login {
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
