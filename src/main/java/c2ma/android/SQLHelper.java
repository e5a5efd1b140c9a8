/*
 * Builds on SQLiteOpenHelper and runs caller-supplied SQL when the database is created or its
 * version goes up.
 */
package c2ma.android;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLHelper extends SQLiteOpenHelper {

	private String dbName;

	private String createQuery;

	private String updateQuery;

	/**
	 * @param name
	 *            database name to be created/used
	 */
	public SQLHelper(String name, int version, String create, String update) {
		// The context comes from the static J2MEProxy.instance.
		super(J2MEProxy.instance, name, null, version);
		dbName = name;
		createQuery = create;
		updateQuery = update;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (createQuery == null) {
			Log.w("db helper", "No create query specified for " + dbName);
		} else {
			db.execSQL(createQuery);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (updateQuery == null) {
			Log.w("db helper", "No update specified for db " + dbName);
		} else {
			db.execSQL(updateQuery);
			// The create query runs again after the update query, so each version bump executes
			// both.
			onCreate(db);
		}

	}

}
