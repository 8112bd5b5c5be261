/*
 * Reply of verifyOtp. It adds the "password" key, which is null when absent.
 */
package com.poc.vistaraweb.model;

import com.brasavan.network.payload.TrackingResponse;

public class VerifyOtpResponse extends TrackingResponse {
    @com.google.gson.annotations.SerializedName("password")
    String password;

    public String getPassword() {
        return password;
    }
}
