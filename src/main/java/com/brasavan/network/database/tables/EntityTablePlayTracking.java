/*
 * Maps one PlayTracking row for OrmLite and, through Gson annotations, one JSON object. Each
 * column name is a constant used both by the annotations and by PlayTrackingDao queries. Each
 * field's JSON name is set separately, so a field can have one name in the table and another in
 * JSON. Values are filled in through setters before PlayTrackingDao.insert stores the row.
 */
package com.brasavan.network.database.tables;

import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = EntityTablePlayTracking.TABLE_NAME)
public class EntityTablePlayTracking {

	public static final String TABLE_NAME = "PlayTracking";
	/**
	 * BaseColumns._ID is "_id", the usual Android key column name; deleteByIds filters on this
	 * column.
	 */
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
	public static final String COLUMN_MAC = "mac";
	public static final String COLUMN_IP = "ip";
	public static final String COLUMN_MODEL = "model";
	public static final String COLUMN_LAT = "latitude";
	public static final String COLUMN_LONG = "longitude";
	public static final String COLUMN_DEVICEID = "deviceId";
	public static final String COLUMN_DATA_LIMIT_REACHED = "data_limit_reached";
	public static final String COLUMN_PARTNER = "partner";
	public static final String COLUMN_REG_ID = "registrationId";

	public static final String COLUMN_TRACKING_TYPE = "tracking_type";

	@SerializedName(COLUMN_ID)
	@DatabaseField(generatedId = true, columnName = COLUMN_ID)
	private Integer id;

	/**
	 * Stored as camp_id but named "id" in JSON; insert logs this value before storing.
	 */
	@SerializedName("id")
	@Expose
	@DatabaseField(columnName = COLUMN_CAMP_ID)
	private String campId;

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
	 * A primitive long, so an unset duration is stored and sent as 0 rather than null.
	 */
	@Expose
	@SerializedName("duration")
	@DatabaseField(columnName = COLUMN_DURATION)
	private long duration;

	@Expose
	@SerializedName("mac")
	@DatabaseField(columnName = COLUMN_MAC)
	private String mac;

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
	@SerializedName("deviceId")
	@DatabaseField(columnName = COLUMN_DEVICEID)
	private String deviceId;

	/**
	 * Uses the column data_limit_reached and the JSON name "dataLimitReached". The setter takes a
	 * primitive boolean and boxes it, so this field is null only when the setter was never called.
	 */
	@Expose
	@SerializedName("dataLimitReached")
	@DatabaseField(columnName = COLUMN_DATA_LIMIT_REACHED)
	private Boolean dataLimitReached;

	@Expose
	@SerializedName("partner")
	@DatabaseField(columnName = COLUMN_PARTNER)
	private String partner;

	/**
	 * Uses the column registrationId and the JSON name "reg_id".
	 */
	@Expose
	@SerializedName("reg_id")
	@DatabaseField(columnName = COLUMN_REG_ID)
	private String registrationId;

	@DatabaseField(columnName = COLUMN_TRACKING_TYPE)
	private String trackingType;

	public void setMac(String mac) {
		this.mac = mac;
	}

    /**
     * Null until the row has been stored; PlayTrackingDao.deleteByIds reads it to build its id
     * list.
     */
    public Integer getId() {
		return id;
	}

	public String getCampId() {
		return campId;
	}

	public void setCampId(String campId) {
		this.campId = campId;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}


	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setDataLimitReached(boolean dataLimitReached) {
		this.dataLimitReached = dataLimitReached;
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
