/*
 * Carries the device and app fields that the tracking payloads share. Each field is tagged @Expose
 * with a JSON key, so a Gson that skips unexposed fields still writes them. TrackingSync fills
 * them through the setters before serializing.
 */
package com.brasavan.network.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

	@SerializedName("serverDeviceId")
	@Expose
	String serverDeviceId;

	@SerializedName("model")
	@Expose
	String model = new String();

	/**
	 * Written under the JSON key "_interface"; TrackingSync puts the platform code here.
	 */
	@SerializedName("_interface")
	@Expose
	String networkInterface = new String();

	@SerializedName("latitude")
	@Expose
	String latitude;
	
	@SerializedName("longitude")
	@Expose
	String longitude;

	/**
	 * Holds the app's version name but goes out as "version"; the numeric code travels separately
	 * as "versionCode".
	 */
	@SerializedName("version")
	@Expose
	String buildVersion = new String();

	@SerializedName("deviceId")
	@Expose
	String deviceId;

	@SerializedName("versionCode")
	@Expose
	int versionCode;

	@SerializedName("package")
	@Expose
	String packageName;
	
	@SerializedName("partner")
	@Expose
	String partner;
	
}
