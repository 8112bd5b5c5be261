/*
 * Reply type of requestOTP; it adds nothing to TrackingResponse.
 */
package com.poc.vistaraweb.model;

import com.brasavan.network.payload.TrackingResponse;

public class OtpResponse extends TrackingResponse {
}
