/*
 * Same shape as LastUpdate: a long read from a nested $date key.
 */
package com.melrovia.apps.realtime.model.login;

import com.google.gson.annotations.SerializedName;

public class TokenDteExpiration {
	@SerializedName("$date")
	private long date;

	public long getDate() {
		return date;
	}
}
