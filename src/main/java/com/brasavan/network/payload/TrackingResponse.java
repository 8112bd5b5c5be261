package com.brasavan.network.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed reply from the tracking endpoints; TrackingSync reads only the status, and deletes the
 * sent rows when it equals "200" ignoring case.
 */
public class TrackingResponse {

	@SerializedName("model")
	String model = new String();

	@SerializedName("_interface")
	String networkInterface = new String();

	@SerializedName("req_type")
	String requestType = new String();

	@SerializedName("uid")
	String uid = new String();

	@SerializedName("message")
	String message = new String();

	/**
	 * Starts as an empty string, so a reply without "status" reads as empty rather than null.
	 */
	@SerializedName("status")
	String status = new String();

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

}
