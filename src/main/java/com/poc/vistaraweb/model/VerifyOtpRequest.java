/*
 * Body of verifyOtp with the otp and the msisdn. Both start null, so under Gson's default settings
 * an unset one is left out of the JSON.
 */
package com.poc.vistaraweb.model;

import com.brasavan.network.payload.BasePayload;

public class VerifyOtpRequest extends BasePayload {
    @com.google.gson.annotations.SerializedName("otp")
    private String otp;
    @com.google.gson.annotations.SerializedName("msisdn")
    private String msisdn;


    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
