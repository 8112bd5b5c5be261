/*
 * Body of gcmTracker: the notification id, regId, the status to record, the version name and a
 * numeric timestamp. The strings start empty, so unset ones go out as "", and the timestamp goes
 * out as 0 unless set.
 */
package com.poc.vistaraweb.model;

import com.brasavan.network.payload.BasePayload;

public class TrackerRequest extends BasePayload {
    @com.google.gson.annotations.SerializedName("id")
    String id = new String();
    @com.google.gson.annotations.SerializedName("regId")
    String regId = new String();
    @com.google.gson.annotations.SerializedName("status")
    private String status = new String();
    @com.google.gson.annotations.SerializedName("versionName")
    private String versionName = new String();
    @com.google.gson.annotations.SerializedName("timestamp")
    private long timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
