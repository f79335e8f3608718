/*
 * Base of the book-table DAOs: a subclass names its table and supplies an empty DTO, and in return
 * gets listing, insert, delete and existence checks. Each call opens its own DBAdapter and closes
 * it before returning.
 */
package cn.com.teldadex.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * What the DAOs of the newer book tables share: rows read into DTOs in TableDefinition's column
 * order, insert, delete by listid, lookup by listid and emptying the table.
 */
abstract class BookTableDAO<T extends BookInfoBaseDTO> {
	private final String table;

	BookTableDAO(String table) {
		this.table = table;
	}

	abstract T newDTO();

	/* Month is the 0-based Calendar value and nothing is zero-padded, as every writer stores it */
	static String today() {
		GregorianCalendar gc = new GregorianCalendar();
		return gc.get(Calendar.YEAR) + "-" + gc.get(Calendar.MONTH) + "-" + gc.get(Calendar.DAY_OF_MONTH);
	}

	/* The matching records; null when there are none */
	ArrayList<T> list(Context ctx, String selection, String[] args, String orderBy) {
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		Cursor cursor = db.queryByCondition(table, selection, args, orderBy);
		ArrayList<T> book_list = null;
		// Column i of the cursor goes to COL_Book[i]; the query selects all columns, so the
		// table's column order must equal COL_Book's. The list is created on the first row, so no
		// match gives null, never an empty list.
		while (cursor.moveToNext()) {
			if (book_list == null)
				book_list = new ArrayList<T>();
			T dto = newDTO();
			for (int i = 0; i < TableDefinition.COL_Book.length; i++)
				dto.set(TableDefinition.COL_Book[i], cursor.getString(i));
			book_list.add(dto);
		}
		cursor.close();
		db.close();
		return book_list;
	}

	boolean insert(Context ctx, T dto) {
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			// A result of -1 means the insert failed and becomes false; exceptions also give
			// false.
			long num = db.insert(table, dto, "yyyy-MM-dd HH:mm");
			db.close();
			return num != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/* true only when a record was deleted; a null listid empties the table */
	boolean delete(Context ctx, String listid) {
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			boolean result = listid == null ? db.delete(table, null)
					: db.delete(table, "listid=?", new String[] { listid });
			db.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean exists(Context ctx, String listid) {
		ArrayList<T> rows = list(ctx, "listid=?", new String[] { String.valueOf(listid) }, null);
		// true when at least one row has this listid.
		return rows != null;
	}
}
