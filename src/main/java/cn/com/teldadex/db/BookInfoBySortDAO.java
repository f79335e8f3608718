/*
 * Reads and writes rows of the List_Book_By_Sort table through DBAdapter, opening a new adapter
 * inside each method and closing it before a normal return. The two list readers select rows whose
 * insertdate equals a key built from today's year, zero-based month and day. They copy twenty
 * columns by position into BookInfoBySortDTO objects and return null, not an empty list, when
 * nothing matches. Insert, delete, existence check, table clearing and update by listid report a
 * boolean, and each of them catches exceptions, prints them and returns false.
 */
package cn.com.teldadex.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BookInfoBySortDAO {
	/* Records inserted today; null when there are none */
	public ArrayList<BookInfoBySortDTO> getAllBookList(Context ctx) {// 按条件查询
		// 返回符合条件的记录集

		ArrayList<BookInfoBySortDTO> book_list = new ArrayList<BookInfoBySortDTO>();
		DBAdapter db;

		db = new DBAdapter(ctx);
		// The adapter is opened here and closed on both the empty-result path and the normal path
		// below, so any new early return must also close the cursor and the adapter.
		db.open();

		GregorianCalendar gc = new GregorianCalendar();// 取当前日期。
		String insertdate = "";

		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH);// 0---11
		int date = gc.get(Calendar.DAY_OF_MONTH);

		// The key joins year, zero-based month and day with dashes and no zero padding, so the
		// fifth day of the third month of year Y gives "Y-2-5". A row matches only when its stored
		// insertdate text is exactly this string.
		insertdate = year + "-" + month + "-" + date;

		// The key holds only digits and dashes, so it can go into the quoted literal without
		// escaping.
		String where1 = "insertdate=" + "'" + insertdate + "'";

		Cursor cursor = db.queryByCondition("List_Book_By_Sort", where1, null);
		// When nothing matches, the method returns null and drops the list allocated above, so
		// callers must check for null before iterating.
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return null;
		}
		// Columns are read by index 0 to 19, so the table's column order must match the order of
		// these setters; if the table layout changes, both readers in this class must change with
		// it.
		if (cursor.moveToFirst()) {
			BookInfoBySortDTO dto;
			do {
				dto = new BookInfoBySortDTO();

				dto.setListid(cursor.getString(0));
				dto.setQishu(cursor.getString(1));
				dto.setCoverPath(cursor.getString(2));
				dto.setBkpath(cursor.getString(3));
				dto.setBkdz(cursor.getString(4));
				dto.setUpdatetime(cursor.getString(5));
				dto.setReaddate(cursor.getString(6));
				dto.setIfFree(cursor.getString(7));
				dto.setBkmc(cursor.getString(8));
				dto.setBkdh(cursor.getString(9));
				dto.setBkpzid(cursor.getString(10));
				dto.setSortid(cursor.getString(11));
				dto.setSortmc(cursor.getString(12));
				dto.setHints(cursor.getString(13));
				dto.setDj(cursor.getString(14));
				dto.setRank(cursor.getString(15));
				dto.setLogoUrl(cursor.getString(16));
				dto.setFreeType(cursor.getString(17));
				dto.setCanDL(cursor.getString(18));
				dto.setInsertdate(cursor.getString(19));

				book_list.add(dto);

			} while (cursor.moveToNext());

		}
		cursor.close();
		db.close();

		return book_list;
	}
	/* Today's records of the given sort; null when there are none */
	public ArrayList<BookInfoBySortDTO> get_all_book_list_by_id(Context ctx,
			String sort_id) {// 按条件查询
		// 返回符合条件的记录集

		ArrayList<BookInfoBySortDTO> book_list = new ArrayList<BookInfoBySortDTO>();
		DBAdapter db = new DBAdapter(ctx);
		db.open();

		GregorianCalendar gc = new GregorianCalendar();// 取当前日期。
		String insertdate = "";

		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH);// 0---11
		int date = gc.get(Calendar.DAY_OF_MONTH);

		insertdate = year + "-" + month + "-" + date;

		// The placeholders are filled in order from pm: insertdate first, then sortid.
		String where1 = "insertdate=?";

		String where2 = "sortid=?";

		// Passing a null sort_id to String.valueOf produces the text "null", which is then bound
		// as an ordinary value.
		String[] pm = { insertdate, String.valueOf(sort_id) };

		String where = where1 + " AND " + where2;

		Cursor cursor = db.queryByCondition("List_Book_By_Sort", where, pm, null);

		// This is the same null-on-empty contract as getAllBookList.
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			BookInfoBySortDTO dto;
			do {

				dto = new BookInfoBySortDTO();

				dto.setListid(cursor.getString(0));
				dto.setQishu(cursor.getString(1));
				dto.setCoverPath(cursor.getString(2));
				dto.setBkpath(cursor.getString(3));
				dto.setBkdz(cursor.getString(4));
				dto.setUpdatetime(cursor.getString(5));
				dto.setReaddate(cursor.getString(6));
				dto.setIfFree(cursor.getString(7));
				dto.setBkmc(cursor.getString(8));
				dto.setBkdh(cursor.getString(9));
				dto.setBkpzid(cursor.getString(10));
				dto.setSortid(cursor.getString(11));
				dto.setSortmc(cursor.getString(12));
				dto.setHints(cursor.getString(13));
				dto.setDj(cursor.getString(14));
				dto.setRank(cursor.getString(15));
				dto.setLogoUrl(cursor.getString(16));
				dto.setFreeType(cursor.getString(17));
				dto.setCanDL(cursor.getString(18));
				dto.setInsertdate(cursor.getString(19));

				book_list.add(dto);

			} while (cursor.moveToNext());

		}
		cursor.close();
		db.close();

		return book_list;
	}

	/**
	 * 增
	 * 
	 * @param ctx上下文对象
	 * @param dto待添加的数据
	 * @return 是否成功
	 */
	public boolean insertBookInfo(Context ctx, BookInfoBySortDTO dto) {
		boolean result = false;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			// The date pattern is handed to DBAdapter along with the DTO. A return of -1 counts as
			// failure, and any other value counts as success.
			long num = db.insert("List_Book_By_Sort", dto, "yyyy-MM-dd HH:mm");
			if (num != -1)
				result = true;
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 删
	 * 
	 * @param ctx上下文对象
	 * @param listid
	 *            待删除对象record id
	 * @return 是否成功
	 */
	public boolean deleteBookInfo(Context ctx, String listid) {
		boolean result = false;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			// quotes in the value are doubled so they stay inside the literal
			String where1 = "listid=" + "'" + String.valueOf(listid).replace("'", "''") + "'";

			// For example, a listid of a'b produces listid='a''b'. The boolean from
			// DBAdapter.delete is returned unchanged unless an exception occurs.
			result = db.delete("List_Book_By_Sort", where1);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Checks whether a record with the given listid exists
	 */
	public boolean queryBookInfo(Context ctx, String listid) {
		boolean result = false; // 默认不存在该记录
		// The cursor is declared outside the try so the catch block can close one that was opened
		// before a failure.
		Cursor cursor = null;

		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			String where1 = "listid=?";
			String[] pm = { String.valueOf(listid) };

			cursor = db.queryByCondition("List_Book_By_Sort", where1,
					pm, null);

			// Any matching row counts, so several rows sharing one listid still give true. An
			// exception leaves the result false.
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除表中数据
	 * 
	 * @param ctx上下文对象
	 * @return 是否成功
	 */
	public boolean cleantab(Context ctx) {
		// The result starts as true and the delete's own return value is ignored, so only an
		// exception makes this method return false.
		boolean result = true;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			db.delete("List_Book_By_Sort", null);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * update the Record
	 */
	public boolean updateBookInfo(Context ctx, BookInfoBySortDTO dto) {
		// This method returns true unless an exception is thrown. The number of updated rows is
		// not examined, so an unmatched listid still reports success.
		boolean result = true;

		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			// The DTO's listid selects the row to overwrite, so it must be set before the call.
			// The other columns come from getData using the table's column definition.
			String[] whereArgs = { dto.getListid() };

			String whereClause = "listid=?";
			db.updateByCondition("List_Book_By_Sort", whereClause,
					dto.getData(TableDefinition.COL_List_Book_By_Sort, ""), null,
					whereArgs);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
