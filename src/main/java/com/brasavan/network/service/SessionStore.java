/*
 * Keeps process-wide session state in one lazily created instance: auth token, session id, device
 * id, partner details, sync times and the time-limit settings. Most members are plain accessors.
 * getRemainingTime combines the time limit, the max session duration and the moment setTimeLimit
 * was last called.
 */
package com.brasavan.network.service;

public class SessionStore {

    private static SessionStore instance = null;
    private String authToken;
    private String sessionKey;
    private String deviceId;
    private long lastSyncTime;
    private long lastEventTime;
    private String lastResponse;
    private String lastError;
    private boolean trackingEnabled;
    private long retryBackoff;
    private String partner;
    private String partnerName;
    private long maxSessionDuration;
    private long timeLimit;
    private long gracePeriod;
    private long configTime;
    private long elapsedTime;
    /**
     * Set through setActive and read back by isConnected.
     */
    private boolean active;
    private String activeSession;

    /**
     * The private constructor leaves every field at its default: null strings, zero times and
     * false flags.
     */
    private SessionStore() {

    }

    public static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Session id and session key share one field, so setSessionKey and setSessionId overwrite each
     * other.
     */
    public String getSessionId() {
        return sessionKey;
    }

    public void setSessionId(String sessionId) {
        this.sessionKey = sessionId;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setMaxSessionDuration(long maxSessionDuration) {
        this.maxSessionDuration = maxSessionDuration;
    }

    /**
     * The box's time limit in seconds; the session's time counts from this call.
     */
    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
        // Stamping configTime here restarts the countdown each time a new limit is stored.
        this.configTime = System.currentTimeMillis();
    }

    public void setGracePeriod(long gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    /**
     * Seconds left of the time limit, capped by the max session duration (ms), since the config
     * was stored.
     */
    public long getRemainingTime() {
        // Seconds are scaled to milliseconds before being compared with the duration. For example,
        // a limit of 600 s gives 600000 ms; a duration of 300000 ms is smaller and wins; after
        // 120000 ms have passed, the result is (300000 - 120000) / 1000 = 180 s. Division
        // truncates, so 1999 ms left reads as 1. If the duration was never set it stays 0, and the
        // result is zero or negative.
        long limitMillis = Math.min(timeLimit * 1000L, maxSessionDuration);
        return (limitMillis - (System.currentTimeMillis() - configTime)) / 1000L;
    }

    public boolean isConnected() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setActiveSession(String activeSession) {
        this.activeSession = activeSession;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setRetryBackoff(long retryBackoff) {
        this.retryBackoff = retryBackoff;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public void setLastEventTime(long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    /**
     * Tracking starts disabled; TrackingSync.start and stop switch this flag.
     */
    public boolean getTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public String getLastResponse() {
        return lastResponse;
    }

    public void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }
}
