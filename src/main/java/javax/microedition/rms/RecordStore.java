/*
 * Keeps each MIDP record store in its own SQLite database, in one table where the autoincrement id
 * is the record ID and data holds the bytes. The constructor opens the writable database, each
 * record call fetches it through open(), which throws once closeRecordStore has cleared it.
 */
package javax.microedition.rms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import c2ma.android.SQLHelper;

/** A MIDP record store kept in its own SQLite database through the port's SQLHelper. */
public class RecordStore {
	static final String CREATE = "CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)";

	private final String name;
	private SQLHelper helper;
	private SQLiteDatabase db;

	private RecordStore(String name) {
		this.name = name;
		// For a store named "scores" the database file is rms_scores.db.
		helper = new SQLHelper("rms_" + name + ".db", 1, CREATE, null);
		db = helper.getWritableDatabase();
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
		// Without createIfNecessary, a store exists only if its database file is on disk, found by
		// the same "rms_" name the constructor uses.
		if (!createIfNecessary && !c2ma.android.J2MEProxy.instance.getDatabasePath("rms_" + recordStoreName + ".db").exists()) {
			throw new RecordStoreException("record store not found: " + recordStoreName);
		}
		return new RecordStore(recordStoreName);
	}

	public void closeRecordStore() {
		helper.close();
		db = null;
	}

	public int getNumRecords() throws RecordStoreException {
		Cursor c = open().rawQuery("SELECT COUNT(*) FROM records", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		// The row id SQLite assigns becomes the record ID, so the first record in a new store gets
		// 1.
		return (int) open().insert("records", null, values(data, offset, numBytes));
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		Cursor c = open().rawQuery("SELECT data FROM records WHERE id = " + recordId, null);
		try {
			if (!c.moveToFirst()) {
				throw new InvalidRecordIDException("no record " + recordId + " in " + name);
			}
			return c.getBlob(0);
		} finally {
			c.close();
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		// update returns the number of rows changed, so 0 means no record has that id.
		if (open().update("records", values(newData, offset, numBytes), "id = " + recordId, null) == 0) {
			throw new InvalidRecordIDException("no record " + recordId + " in " + name);
		}
	}

	private SQLiteDatabase open() throws RecordStoreException {
		if (db == null) {
			throw new RecordStoreException("record store closed: " + name);
		}
		return db;
	}

	private static ContentValues values(byte[] data, int offset, int numBytes) {
		// Copies only the numBytes slice from offset, so values(buf, 2, 3) stores buf[2] to
		// buf[4].
		byte[] bytes = new byte[numBytes];
		System.arraycopy(data, offset, bytes, 0, numBytes);
		ContentValues v = new ContentValues();
		v.put("data", bytes);
		return v;
	}
}
