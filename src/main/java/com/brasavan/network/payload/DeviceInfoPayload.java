/*
 * Extends the shared payload with registration, manufacturer, version and timestamp strings, each
 * starting as an empty string rather than null.
 */
package com.brasavan.network.payload;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoPayload extends BasePayload {

	@SerializedName("regId")
	String regId = new String();

	@SerializedName("manufacturer")
	String manufacturer = new String();

	@SerializedName("appVersion")
	String appVersion = new String();

	@SerializedName("versionName")
	String versionName = new String();

	@SerializedName("timestamp")
	String timestamp = new String();

	@SerializedName("Interface")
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
