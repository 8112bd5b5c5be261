/*
 * Reads, writes and deletes PlayTracking rows through an OrmLite Dao that it gets lazily from the
 * helper passed in. Rows are inserted one at a time, read back all at once, and removed by their
 * generated ids.
 */
package com.brasavan.network.database;

import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brasavan.network.database.tables.EntityTablePlayTracking;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlayTrackingDao {

	private OrmLiteSqliteOpenHelper openHelper;
	private Dao<EntityTablePlayTracking, Integer> dao;

	public PlayTrackingDao(OrmLiteSqliteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	public Dao<EntityTablePlayTracking, Integer> getDao() throws SQLException {
		// Fetched from the helper on the first call and cached for later ones.
		if (null == dao) {
			dao = openHelper.getDao(EntityTablePlayTracking.class);
		}
		return dao;
	}

	/**
	 * Any exception, including a null entity failing at getCampId, is logged and passed on to the
	 * caller as an SQLException.
	 */
	public void insert(EntityTablePlayTracking entityCheckDownload)
			throws SQLException {
		try {
			Log.i("TAG", ">>>>>DATA INSERTED>>>>"
					+ entityCheckDownload.getCampId());
			getDao().create(entityCheckDownload);
		} catch (Exception e) {
			Log.i("test", "eee" + e.getLocalizedMessage());
			throw new SQLException(e);
		}
	}

	public List<EntityTablePlayTracking> getAll() throws SQLException {
		Dao<EntityTablePlayTracking, Integer> dao = getDao();
		QueryBuilder<EntityTablePlayTracking, Integer> builder = dao
				.queryBuilder();

		// With no where clause, the prepared query selects every row in the table.
		return dao.query(builder.prepare());
	}

	public void deleteByIds(final List<EntityTablePlayTracking> items)
			throws SQLException {
		// Ids are the generated _id values, which are set only on entities that were stored and
		// read back, as getAll returns them. One DELETE with an IN list then removes them all.
		List<Integer> ids = new ArrayList<Integer>();
		for (EntityTablePlayTracking item : items) {
			ids.add(item.getId());
		}
		DeleteBuilder<EntityTablePlayTracking, Integer> builder = getDao()
				.deleteBuilder();
		builder.where().in(EntityTablePlayTracking.COLUMN_ID, ids);
		builder.delete();
	}

}
