/*
 * Works the same way as PlayTrackingDao, with a lazy Dao wrapper, but for the Tracking table. It
 * inserts rows, selects those whose tracking_type is the "initialize" marker, and deletes rows by
 * generated id.
 */
package com.brasavan.network.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brasavan.network.database.tables.EntityTableTracking;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TrackingDao {

	private OrmLiteSqliteOpenHelper openHelper;
	private Dao<EntityTableTracking, Integer> dao;

	public TrackingDao(OrmLiteSqliteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	public Dao<EntityTableTracking, Integer> getDao() throws SQLException {
		if (null == dao) {
			dao = openHelper.getDao(EntityTableTracking.class);
		}
		return dao;
	}

	public void insert(EntityTableTracking entityCheckDownload)
			throws SQLException {
		// As in PlayTrackingDao.insert, errors from create reach the caller.
		getDao().create(entityCheckDownload);
	}

	public List<EntityTableTracking> getInitializedTrackings()
			throws SQLException {
		Dao<EntityTableTracking, Integer> dao = getDao();
		QueryBuilder<EntityTableTracking, Integer> builder = dao
				.queryBuilder();
		// Only rows stored with setTrackingType(TRACKING_TYPE_INIT) match; rows with any other
		// tracking type, or a null one, are left out.
		builder.where().eq(EntityTableTracking.COLUMN_TRACKING_TYPE,
				EntityTableTracking.TRACKING_TYPE_INIT);
		return dao.query(builder.prepare());
	}

	public void deleteByIds(final List<EntityTableTracking> items)
			throws SQLException {
		// Collects each item's generated _id so that one DELETE ... IN removes every listed row.
		// Pass rows as returned by getInitializedTrackings so that their ids are set.
		List<Integer> ids = new ArrayList<Integer>();
		for (EntityTableTracking item : items) {
			ids.add(item.getId());
		}
		DeleteBuilder<EntityTableTracking, Integer> builder = getDao()
				.deleteBuilder();
		builder.where().in(EntityTableTracking.COLUMN_ID, ids);
		builder.delete();
	}
}
