/*
 * Wraps the ListaIncident object one level deeper, mirroring the JSON's nesting.
 */
package com.melrovia.apps.realtime.model.arrivals;

import com.google.gson.annotations.SerializedName;

public class Incident {
	@SerializedName("ListaIncident")
	private ListaIncident listaIncident;

	public ListaIncident getListaIncident() {
		return listaIncident;
	}
}
