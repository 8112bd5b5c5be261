package com.brasavan.network.payload;

import com.google.a.a.c_2;

public class DeviceInfoPayload extends BasePayload {

	@c_2(a = "regId")
	String regId = new String();

	@c_2(a = "manufacturer")
	String manufacturer = new String();

	@c_2(a = "appVersion")
	String appVersion = new String();

	@c_2(a = "versionName")
	String versionName = new String();

	@c_2(a = "timestamp")
	String timestamp = new String();

	@c_2(a = "Interface")
	String interfaceName = new String();

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;

	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

}
