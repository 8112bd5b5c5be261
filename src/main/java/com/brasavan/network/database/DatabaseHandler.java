/*
 * Opens the app's SQLite database through OrmLite, creating the Tracking and PlayTracking tables
 * on first use and adding two columns to Tracking when upgrading from version 1. Each table gets
 * one DAO wrapper that holds this helper and fetches its OrmLite Dao on first use.
 */
package com.brasavan.network.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brasavan.network.ResourceIds;
import com.brasavan.network.database.tables.EntityTablePlayTracking;
import com.brasavan.network.database.tables.EntityTableTracking;

public class DatabaseHandler extends OrmLiteSqliteOpenHelper {

	/**
	 * Field initializers run after the superclass constructor; nothing touches the database until
	 * a wrapper's getDao is called.
	 */
	private TrackingDao trackingDao = new TrackingDao(this);
	private PlayTrackingDao playTrackingDao = new PlayTrackingDao(this);

	private static final String DATABASE_NAME = "vuscreen_ormlite.db";
	private static final int DATABASE_VERSION = 2;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				ResourceIds.Raw.vuscreen_ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			// If creating a table throws, the error is printed and passed on, so that the database
			// is not marked created and the next open runs onCreate again.
			TableUtils.createTable(connectionSource,
					EntityTableTracking.class);
			TableUtils.createTable(connectionSource,
					EntityTablePlayTracking.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only a stored version of 1 has steps; because of the break, steps added for later
		// versions need their own case.
		switch (oldVersion) {
		case 1:
			// these queries to upgrade database, add fields/ columns
			database.execSQL("ALTER TABLE Tracking ADD COLUMN partner text");
			database.execSQL("ALTER TABLE Tracking ADD COLUMN registrationId text");
			break;
		}
	}

	public TrackingDao getTrackingDao() {
		return trackingDao;
	}

	public PlayTrackingDao getPlayTrackingDao() {
		return playTrackingDao;
	}
}
