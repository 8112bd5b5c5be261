/*
 * Adds the list of stored event rows under "tracking" and the registration id under "reg_id" to
 * the shared payload; TrackingSync posts it to the event URL.
 */
package com.brasavan.network.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brasavan.network.database.tables.EntityTableTracking;

import java.util.List;

public class EventTrackingPayload extends BasePayload {

	@SerializedName("tracking")
	@Expose
	List<EntityTableTracking> trackingEntries;

	@SerializedName("reg_id")
	@Expose
	String regId;

	public void setTrackingEntries(List<EntityTableTracking> trackingEntries) {
		this.trackingEntries = trackingEntries;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

}
