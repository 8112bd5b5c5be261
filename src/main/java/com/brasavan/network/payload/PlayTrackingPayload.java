package com.brasavan.network.payload;

import com.google.a.a.a_2;
import com.google.a.a.c_2;
import com.brasavan.network.database.tables.EntityTablePlayTracking;

import java.util.List;

public class PlayTrackingPayload extends BasePayload {

	@c_2(a = "tracking")
	@a_2
	List<EntityTablePlayTracking> trackingEntries;

	@c_2(a = "reg_id")
	@a_2
	String regId;

	public void setTrackingEntries(List<EntityTablePlayTracking> trackingEntries) {
		this.trackingEntries = trackingEntries;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

}
