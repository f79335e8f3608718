/*
 * Wraps an SQLiteDatabase for the book tables. Every instance reuses one static helper bound to
 * the application context. open fetches the writable database and must come before any query,
 * insert, delete or update, because until then db is null; close only drops this adapter's
 * reference.
 */
package cn.com.teldadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Access to the book tables. One SQLiteOpenHelper per application is shared by every adapter, so
 * the background inserts and the UI reads go through the same connection.
 */
public class DBAdapter {

	private static Helper shared;
	private final Helper helper;
	private SQLiteDatabase db;

	private static class Helper extends SQLiteOpenHelper {
		final Context app;

		Helper(Context app) {
			// Version 1: onCreate builds every table in TableDefinition.TABLES when the file is
			// first created, and onUpgrade does nothing.
			super(app, "teldadex.db", null, 1);
			this.app = app;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String table : TableDefinition.TABLES)
				db.execSQL(TableDefinition.createTable(table));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context ctx) {
		Context app = ctx.getApplicationContext();
		synchronized (DBAdapter.class) {
			// A different application context replaces the helper and closes the old one first;
			// otherwise every adapter gets the same instance.
			if (shared == null || shared.app != app) {
				if (shared != null)
					shared.close();
				shared = new Helper(app);
			}
			helper = shared;
		}
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	// The shared database stays open for the other adapters.
	public void close() {
		db = null;
	}

	public Cursor queryAll(String table) {
		return db.query(table, null, null, null, null, null, null);
	}

	public Cursor queryByCondition(String table, String selection, String[] selectionArgs) {
		return queryByCondition(table, selection, selectionArgs, null);
	}

	public Cursor queryByCondition(String table, String selection, String[] selectionArgs, String orderBy) {
		return db.query(table, null, selection, selectionArgs, null, null, orderBy);
	}

	public long insert(String table, BookInfoBaseDTO dto, String dateFormat) {
		// The row holds exactly the COL_Book columns, each read from the DTO field of the same
		// name.
		return db.insert(table, null, dto.getData(TableDefinition.COL_Book, dateFormat));
	}

	// true when at least one row was deleted; a null whereClause deletes every row
	public boolean delete(String table, String whereClause) {
		return delete(table, whereClause, null);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// Compares the number of deleted rows with 0: 3 deleted gives true and none gives false.
		return db.delete(table, whereClause, whereArgs) > 0;
	}

	public int updateByCondition(String table, String whereClause, ContentValues values, String[] columns,
			String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}
}
