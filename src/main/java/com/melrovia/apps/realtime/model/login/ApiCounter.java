/*
 * Gson model of a counter nested in the login DataItem. Three values map to primitive ints, so
 * missing keys read as 0, while licenceUse stays a String.
 */
package com.melrovia.apps.realtime.model.login;

import com.google.gson.annotations.SerializedName;

public class ApiCounter {
	@SerializedName("current")
	private int current;

	@SerializedName("dailyUse")
	private int dailyUse;

	@SerializedName("licenceUse")
	private String licenceUse;

	@SerializedName("owner")
	private int owner;

	public int getCurrent() {
		return current;
	}

	public int getDailyUse() {
		return dailyUse;
	}

	public String getLicenceUse() {
		return licenceUse;
	}

	public int getOwner() {
		return owner;
	}
}
