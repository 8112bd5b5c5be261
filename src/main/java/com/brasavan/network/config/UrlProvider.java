package com.brasavan.network.config;

/**
 * Abstraction for URLS needed by the SDK
 * 
 *
 */
public interface UrlProvider {

	/**
	 * Tracking endpoint
	 * 
	 * @return tracking endpoint
	 */
	String getTrackUrl();
	
	/**
	 * Event endpoint
	 * @return event endpoint
	 */
	String getEventUrl();
}
