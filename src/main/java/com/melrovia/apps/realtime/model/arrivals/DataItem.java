/*
 * Gson model for one record, shared by the Arrivals, ListaIncident and StopLines lists. A single
 * instance may therefore hold arrival entries, incident text, stop info or a mix, with absent keys
 * left null.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataItem {
	@SerializedName("cause")
	private String cause;

	@SerializedName("title")
	private String title;

	@SerializedName("effect")
	private String effect;

	@SerializedName("rssTo")
	private String rssTo;

	@SerializedName("Arrive")
	private List<ArriveItem> arrive;

	/**
	 * Incident leads through ListaIncident back to a list of DataItem, and StopInfo does the same
	 * through StopLines, so records nest recursively; code walking them should stop at null.
	 */
	@SerializedName("Incident")
	private Incident incident;

	@SerializedName("guid")
	private String guid;

	@SerializedName("StopInfo")
	private List<StopInfoItem> stopInfo;

	@SerializedName("pubDate")
	private String pubDate;

	/**
	 * ExtraInfo is untyped: Gson fills List<Object> with generic maps, strings and doubles, so
	 * callers must cast.
	 */
	@SerializedName("ExtraInfo")
	private List<Object> extraInfo;

	@SerializedName("rssFrom")
	private String rssFrom;

	@SerializedName("description")
	private String description;

	@SerializedName("moreInfo")
	private MoreInfo moreInfo;

	public List<ArriveItem> getArrive() {
		return arrive;
	}

	public String getCause() {
		return cause;
	}

	public String getDescription() {
		return description;
	}

	public String getEffect() {
		return effect;
	}

	public List<Object> getExtraInfo() {
		return extraInfo;
	}

	public String getGuid() {
		return guid;
	}

	public Incident getIncident() {
		return incident;
	}

	public MoreInfo getMoreInfo() {
		return moreInfo;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getRssFrom() {
		return rssFrom;
	}

	public String getRssTo() {
		return rssTo;
	}

	public List<StopInfoItem> getStopInfo() {
		return stopInfo;
	}

	public String getTitle() {
		return title;
	}
}
