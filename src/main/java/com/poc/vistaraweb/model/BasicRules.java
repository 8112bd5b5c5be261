/*
 * Reply of getBasicRules. It adds data size, session timeout and ad skip time to the inherited
 * status and message, and any missing key leaves its number at 0.
 */
package com.poc.vistaraweb.model;

public class BasicRules extends BaseResponse {
    @com.google.gson.annotations.SerializedName("data_size")
    long dataSize;
    @com.google.gson.annotations.SerializedName("session_timeout")
    int sessionTimeout;
    @com.google.gson.annotations.SerializedName("ad_skipable_time")
    int adSkipableTime;


    public long getDataSize() {
        return dataSize;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public int getAdSkipableTime() {
        return adSkipableTime;
    }
}
