/*
 * Gson model of one record in a login response, holding user identity, an access token, two expiry
 * values and a nested ApiCounter. It shares its simple name with the arrivals DataItem in another
 * package, so imports decide which one is meant.
 */
package com.melrovia.apps.realtime.model.login;

import com.google.gson.annotations.SerializedName;

public class DataItem {
	/**
	 * username and userName are separate JSON keys differing only in case; Gson fills each one
	 * independently, and getUsername and getUserName return different fields.
	 */
	@SerializedName("idUser")
	private String idUser;

	@SerializedName("username")
	private String username;

	@SerializedName("levelApp")
	private int levelApp;

	@SerializedName("email")
	private String email;

	@SerializedName("nameApp")
	private String nameApp;

	@SerializedName("apiCounter")
	private ApiCounter apiCounter;

	/**
	 * This int and the TokenDteExpiration object below are parsed independently, and nothing here
	 * ties the two together.
	 */
	@SerializedName("tokenSecExpiration")
	private int tokenSecExpiration;

	@SerializedName("accessToken")
	private String accessToken;

	@SerializedName("priv")
	private String priv;

	@SerializedName("tokenDteExpiration")
	private TokenDteExpiration tokenDteExpiration;

	@SerializedName("userName")
	private String userName;

	@SerializedName("lastUpdate")
	private LastUpdate lastUpdate;

	@SerializedName("flagAdvise")
	private boolean flagAdvise;

	@SerializedName("updatedAt")
	private String updatedAt;

	public String getAccessToken() {
		return accessToken;
	}

	public ApiCounter getApiCounter() {
		return apiCounter;
	}

	public String getEmail() {
		return email;
	}

	public String getIdUser() {
		return idUser;
	}

	public boolean isFlagAdvise() {
		return flagAdvise;
	}

	public LastUpdate getLastUpdate() {
		return lastUpdate;
	}

	public int getLevelApp() {
		return levelApp;
	}

	public String getNameApp() {
		return nameApp;
	}

	public String getPriv() {
		return priv;
	}

	public TokenDteExpiration getTokenDteExpiration() {
		return tokenDteExpiration;
	}

	public int getTokenSecExpiration() {
		return tokenSecExpiration;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUserName() {
		return userName;
	}

	public String getUsername() {
		return username;
	}
}
