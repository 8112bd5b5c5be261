package com.brasavan.network.base;

import com.brasavan.network.database.DatabaseHandler;

/**
 * Activity used to access the database. If you need to access the
 * database from an activity you need to subclass this. If you do *not* then you
 * do not have to subclass this.
 * 
 * This extends the base activity and adds a helper for the database.
 */
public class DatabaseActivity extends BaseOrmLiteActivity<DatabaseHandler> {
}
