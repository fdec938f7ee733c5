/*
 * Gson model whose JSON keys start with @. All three values, length included, arrive as Strings
 * and must be converted by callers.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

public class MoreInfo {
	@SerializedName("@url")
	private String url;

	@SerializedName("@type")
	private String type;

	@SerializedName("@length")
	private String length;

	public String getLength() {
		return length;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
