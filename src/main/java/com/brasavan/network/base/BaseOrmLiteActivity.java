package com.brasavan.network.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

/**
 * Base activity from which our Activities should derive to get access to
 * the Ormlite database helper.
 * 
 *  The helper is retrieved during onCreate() methods and is an OrmLiteSqliteOpenHelper
 */
public class BaseOrmLiteActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {
	private static Logger log = LoggerFactory.getLogger(BaseOrmLiteActivity.class);
	private volatile H helper;
	private volatile boolean helperCreated = false;
	private volatile boolean helperDestroyed = false;

	/**
	 * @return The helper or throws IllegalStateException if it is null.
	 */
	public H getHelper() {
		if (helper == null) {
			if (!helperCreated) {
				throw new IllegalStateException("A call has not been made to onCreate() yet so the helper is null");
			}
			else if (helperDestroyed) {
				throw new IllegalStateException("A call to onDestroy has already been made and the helper cannot be used after that point");
			}
			else {
				throw new IllegalStateException("Helper is null for some unknown reason");
			}
		}
		else {
			return helper;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		if (helper == null) {
			helper = createHelper(this);
			helperCreated = true;
			
		}
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseHelper(helper);
		helperDestroyed = true;
	}

    /**
     * This is called internally by the class to populate the helper object instance. This should not be called directly
     * by client code unless you know what you are doing.
     */
    protected H createHelper(Context context) {
		@SuppressWarnings({ "unchecked", "deprecation" })
		H newHelper = (H) OpenHelperManager.getHelper(context);
		log.trace("{}: got new helper {} from OpenHelperManager", this, newHelper);
        return newHelper;
    }

    /**
     * Release the helper that was previously returned by our call to {@link #createHelper}. You do not usually need to
     * call this directly.
     */
    protected void releaseHelper(H helper) {
		OpenHelperManager.releaseHelper();
		log.trace("{}: helper {} was released, set to null", this, helper);
		BaseOrmLiteActivity.this.helper = null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(super.hashCode());
	}
}
