/*
 * Common reply with status and message. Both start as empty strings, so a missing key leaves ""
 * rather than null.
 */
package com.poc.vistaraweb.model;

public class BaseResponse {
    @com.google.gson.annotations.SerializedName("status")
    String status=new String();
    @com.google.gson.annotations.SerializedName("message")
    String message=new String();

    public String getStatus() {
        return status;
    }
}
