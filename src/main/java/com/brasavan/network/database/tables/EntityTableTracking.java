/*
 * Maps one Tracking row for OrmLite and, through Gson annotations, one JSON object, with the same
 * column and JSON naming scheme as the PlayTracking entity. Its tracking_type column marks rows,
 * and TrackingDao selects those set to TRACKING_TYPE_INIT. The partner and registrationId columns
 * are the two that DatabaseHandler.onUpgrade adds for databases created at version 1.
 */
package com.brasavan.network.database.tables;

import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = EntityTableTracking.TABLE_NAME)
public class EntityTableTracking {

	public static final String TABLE_NAME = "Tracking";
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_CAMP_ID = "camp_id";
	public static final String COLUMN_SESSION_ID = "session_id";
	public static final String COLUMN_EVENT_ID = "eventId";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_USER_AGENT = "user_agent";
	public static final String COLUMN_USER = "user";
	public static final String COLUMN_ANDROID_ID = "android_id";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_IP = "ip";
	public static final String COLUMN_MODEL = "model";
	public static final String COLUMN_LAT = "latitude";
	public static final String COLUMN_LONG = "longitude";
	public static final String COLUMN_PARTNER = "partner";
	public static final String COLUMN_REGISTRATION_ID = "registrationId";

	/**
	 * This value is written by setTrackingType and matched by TrackingDao.getInitializedTrackings;
	 * changing it leaves rows stored under the old value unmatched.
	 */
	public static final String TRACKING_TYPE_INIT = "initialize";
	public static final String COLUMN_TRACKING_TYPE = "tracking_type";

	@SerializedName(COLUMN_ID)
	@DatabaseField(generatedId = true, columnName = COLUMN_ID)
	private Integer id;

	/**
	 * Unlike in the PlayTracking entity, campId here is an Integer, stored in camp_id and named
	 * "id" in JSON.
	 */
	@SerializedName("id")
	@Expose
	@DatabaseField(columnName = COLUMN_CAMP_ID)
	private Integer campId;

	@Expose
	@SerializedName("session_id")
	@DatabaseField(columnName = COLUMN_SESSION_ID)
	private String sessionId;

	@Expose
	@SerializedName("eventId")
	@DatabaseField(columnName = COLUMN_EVENT_ID)
	private String eventId;

	@Expose
	@SerializedName("timestamp")
	@DatabaseField(columnName = COLUMN_TIMESTAMP)
	private Long timestamp;

	@Expose
	@SerializedName("user_agent")
	@DatabaseField(columnName = COLUMN_USER_AGENT)
	private String userAgent;

	@Expose
	@SerializedName("user")
	@DatabaseField(columnName = COLUMN_USER)
	private String user;

	@Expose
	@SerializedName("android_id")
	@DatabaseField(columnName = COLUMN_ANDROID_ID)
	private String androidId;

	@Expose
	@SerializedName("status")
	@DatabaseField(columnName = COLUMN_STATUS)
	private String status;

	/**
	 * An Integer, so an unset duration stays null rather than becoming 0 as the PlayTracking
	 * entity's long would.
	 */
	@Expose
	@SerializedName("duration")
	@DatabaseField(columnName = COLUMN_DURATION)
	private Integer duration;

	@Expose
	@SerializedName("model")
	@DatabaseField(columnName = COLUMN_MODEL)
	private String model;

	@Expose
	@SerializedName("ip")
	@DatabaseField(columnName = COLUMN_IP)
	private String ip;

	@Expose
	@SerializedName("latitude")
	@DatabaseField(columnName = COLUMN_LAT)
	private String latitude;

	@Expose
	@SerializedName("longitude")
	@DatabaseField(columnName = COLUMN_LONG)
	private String longitude;

	@Expose
	@SerializedName("partner")
	@DatabaseField(columnName = COLUMN_PARTNER)
	private String partner;

	@Expose
	@SerializedName("reg_id")
	@DatabaseField(columnName = COLUMN_REGISTRATION_ID)
	private String registrationId;

	@DatabaseField(columnName = COLUMN_TRACKING_TYPE)
	private String trackingType;

    public Integer getId() {
		return id;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Pass TRACKING_TYPE_INIT for rows that getInitializedTrackings should return.
	 */
	public void setTrackingType(String trackingType) {
		this.trackingType = trackingType;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
