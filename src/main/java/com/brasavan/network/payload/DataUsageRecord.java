package com.brasavan.network.payload;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

public class DataUsageRecord {

	@c_2(a = "reg_id")
	@a_2
	public String regId;

	@c_2(a = "session_id")
	@a_2
	public String sessionId;

	@c_2(a = "partner")
	@a_2
	public  String partner;
	
	@c_2(a = "partnerName")
	@a_2
	public  String partnerName;

	@c_2(a = "data_size")
	@a_2
	public  long dataSize;
	
	@c_2(a = "serverDeviceId")
	@a_2
	public String serverDeviceId;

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
