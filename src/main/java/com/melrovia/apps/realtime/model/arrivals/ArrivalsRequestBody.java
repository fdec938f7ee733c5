/*
 * Holds the fields of an outgoing JSON body that Gson serialises. Each one is a String filled
 * through its setter and written under the key named in its @SerializedName, so those key strings,
 * not the Java names, set the wire format.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

public class ArrivalsRequestBody {
	/**
	 * The flag fields take whatever string the caller sets. With Gson's default settings, a field
	 * left null is omitted from the JSON rather than sent as null.
	 */
	@SerializedName("Text_StopRequired_YN")
	private String textStopRequiredYN;

	@SerializedName("cultureInfo")
	private String cultureInfo;

	@SerializedName("statistics")
	private String statistics;

	@SerializedName("Text_IncidencesRequired_YN")
	private String textIncidencesRequiredYN;

	@SerializedName("Text_EstimationsRequired_YN")
	private String textEstimationsRequiredYN;

	/**
	 * Carries a date as plain text; no parsing or format check happens here, so the caller must
	 * format it before calling the setter.
	 */
	@SerializedName("DateTime_Referenced_Incidencies_YYYYMMDD")
	private String dateTimeReferencedIncidenciesYYYYMMDD;

	public String getCultureInfo() {
		return cultureInfo;
	}

	public String getDateTimeReferencedIncidenciesYYYYMMDD() {
		return dateTimeReferencedIncidenciesYYYYMMDD;
	}

	public String getStatistics() {
		return statistics;
	}

	public String getTextEstimationsRequiredYN() {
		return textEstimationsRequiredYN;
	}

	public String getTextIncidencesRequiredYN() {
		return textIncidencesRequiredYN;
	}

	public String getTextStopRequiredYN() {
		return textStopRequiredYN;
	}

	public void setCultureInfo(String cultureInfo) {
		this.cultureInfo = cultureInfo;
	}

	public void setDateTimeReferencedIncidenciesYYYYMMDD(String dateTimeReferencedIncidenciesYYYYMMDD) {
		this.dateTimeReferencedIncidenciesYYYYMMDD = dateTimeReferencedIncidenciesYYYYMMDD;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public void setTextEstimationsRequiredYN(String textEstimationsRequiredYN) {
		this.textEstimationsRequiredYN = textEstimationsRequiredYN;
	}

	public void setTextIncidencesRequiredYN(String textIncidencesRequiredYN) {
		this.textIncidencesRequiredYN = textIncidencesRequiredYN;
	}

	public void setTextStopRequiredYN(String textStopRequiredYN) {
		this.textStopRequiredYN = textStopRequiredYN;
	}
}
