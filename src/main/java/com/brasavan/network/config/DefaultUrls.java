package com.brasavan.network.config;

/**
 * Default URLs used by the SDK
 */
public class DefaultUrls implements UrlProvider {
	/**
	 * Configuration tags; not part of the URLs
	 */
	private final String category;
	private final String group;;
	
	public DefaultUrls() {
		category = "train";
		group = "common";
	}

	@Override
	public String getTrackUrl() {
		return "http://api.tracker.example/common/webapi/service/track";
	}

	@Override
	public String getEventUrl() {
		return "http://api.tracker.example/common/webapi/service/event";
	}

}
