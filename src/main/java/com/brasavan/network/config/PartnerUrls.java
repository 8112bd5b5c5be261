/*
 * Supplies the partner service's track and event endpoints as fixed plain-HTTP addresses on port
 * 8081.
 */
package com.brasavan.network.config;

/**
 * Partner URLs used by the SDK
 */
public class PartnerUrls implements UrlProvider {

	@Override
	public String getTrackUrl() {
		return "http://203.0.113.10:8081/partnerapp/webapi/service/partnerTrack";
	}

	@Override
	public String getEventUrl() {
		return "http://203.0.113.10:8081/partnerapp/webapi/service/partnerEvent";
	}
}
