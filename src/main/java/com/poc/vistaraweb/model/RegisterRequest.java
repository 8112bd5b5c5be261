/*
 * Body of gcmRegister: regId, manufacturer, app version, version name, timestamp and interface
 * type. Every field starts as an empty string, so under Gson's default settings an unset field is
 * still sent as "". A setter given null makes that key drop out of the JSON.
 */
package com.poc.vistaraweb.model;

import com.brasavan.network.payload.BasePayload;

public class RegisterRequest extends BasePayload {
    @com.google.gson.annotations.SerializedName("regId")
    String regId = new String();
    @com.google.gson.annotations.SerializedName("manufacturer")
    String manufacturer = new String();
    @com.google.gson.annotations.SerializedName("appVersion")
    String appVersion = new String();
    @com.google.gson.annotations.SerializedName("versionName")
    String versionName = new String();
    @com.google.gson.annotations.SerializedName("timestamp")
    String timestamp = new String();
    /**
     * The JSON key is the capitalised "Interface", unlike the other keys.
     */
    @com.google.gson.annotations.SerializedName("Interface")
    String interfaceType = new String();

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

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }
}
