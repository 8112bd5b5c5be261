package com.brasavan.network.payload;

import com.google.a.a.c_2;

public class TrackingResponse {

	@c_2(a = "model")
	String model = new String();

	@c_2(a = "_interface")
	String networkInterface = new String();

	@c_2(a = "req_type")
	String requestType = new String();

	@c_2(a = "uid")
	String uid = new String();

	@c_2(a = "message")
	String message = new String();

	@c_2(a = "status")
	String status = new String();

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

}
