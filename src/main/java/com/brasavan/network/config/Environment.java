/*
 * Two modes a build can run in: production or developer.
 */
package com.brasavan.network.config;

/**
 * Environment configuration
 *
 */
public enum Environment {
	PRODUCTION, DEVELOPER
}
