package com.brasavan.network.payload;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

public class BasePayload {

	public void setServerDeviceId(String serverDeviceId) {
		this.serverDeviceId = serverDeviceId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetworkInterface(String networkInterface) {
		this.networkInterface = networkInterface;
	}

	public void setBuildVersion(String buildVersion) {
		this.buildVersion = buildVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@c_2(a = "serverDeviceId")
	@a_2
	String serverDeviceId;

	@c_2(a = "model")
	@a_2
	String model = new String();

	@c_2(a = "_interface")
	@a_2
	String networkInterface = new String();

	@c_2(a = "latitude")
	@a_2
	String latitude;
	
	@c_2(a = "longitude")
	@a_2
	String longitude;

	@c_2(a = "version")
	@a_2
	String buildVersion = new String();

	@c_2(a = "deviceId")
	@a_2
	String deviceId;

	@c_2(a = "versionCode")
	@a_2
	int versionCode;

	@c_2(a = "package")
	@a_2
	String packageName;
	
	@c_2(a = "partner")
	@a_2
	String partner;
	
}
