/*
 * Body of requestOTP. It adds the msisdn, a resend flag and a registration flag to BasePayload's
 * fields.
 */
package com.poc.vistaraweb.model;

import com.brasavan.network.payload.BasePayload;

public class OtpRequest  extends BasePayload {
    @com.google.gson.annotations.SerializedName("msisdn")
    String msisdn;

    @com.google.gson.annotations.SerializedName("resend")
    boolean resend;

    /**
     * Starts true and has no setter here.
     */
    @com.google.gson.annotations.SerializedName("registration")
    boolean registration=true;

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }
}
