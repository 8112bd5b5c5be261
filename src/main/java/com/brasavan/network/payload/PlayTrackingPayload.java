/*
 * Same shape as the event payload, but its "tracking" list holds stored play rows; TrackingSync
 * serializes it with Expose filtering and posts it to the track URL.
 */
package com.brasavan.network.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brasavan.network.database.tables.EntityTablePlayTracking;

import java.util.List;

public class PlayTrackingPayload extends BasePayload {

	@SerializedName("tracking")
	@Expose
	List<EntityTablePlayTracking> trackingEntries;

	@SerializedName("reg_id")
	@Expose
	String regId;

	public void setTrackingEntries(List<EntityTablePlayTracking> trackingEntries) {
		this.trackingEntries = trackingEntries;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

}
