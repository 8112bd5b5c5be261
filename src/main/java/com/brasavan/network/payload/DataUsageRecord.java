/*
 * Holds one data-usage entry as Gson maps it, with snake_case keys for most fields; the fields are
 * public and the getters only read them.
 */
package com.brasavan.network.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataUsageRecord {

	@SerializedName("reg_id")
	@Expose
	public String regId;

	@SerializedName("session_id")
	@Expose
	public String sessionId;

	@SerializedName("partner")
	@Expose
	public  String partner;
	
	@SerializedName("partnerName")
	@Expose
	public  String partnerName;

	/**
	 * Both longs stay at 0 when the JSON lacks "data_size" or "time_limit", since Gson leaves an
	 * absent primitive at its default.
	 */
	@SerializedName("data_size")
	@Expose
	public  long dataSize;
	
	@SerializedName("serverDeviceId")
	@Expose
	public String serverDeviceId;

	@SerializedName("time_limit")
	@Expose
	public long timeLimit;

	public long getTimeLimit() {
		return timeLimit;
	}

	public String getServerDeviceId() {
		return serverDeviceId;
	}

	public String getRegId() {
		return regId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getPartner() {
		return partner;
	}
	
	public long getDataSize() {
		return dataSize;
	}

	public String getPartnerName() {
		return partnerName;
	}
	
}
