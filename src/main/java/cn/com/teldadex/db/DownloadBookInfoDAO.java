/*
 * Reads and writes the Download_Book_List table through DBAdapter, opening a new adapter inside
 * each method and closing it before a normal return. getAllBookList returns every row as a
 * DownloadBookInfoDTO filled by column position, or null when the table is empty. Deletion and the
 * existence check each come in two forms: one matches listid alone, and the other also requires
 * coverPath to match. Insert, update and clear return a boolean and turn exceptions into false
 * after printing them.
 */
package cn.com.teldadex.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class DownloadBookInfoDAO {
	public ArrayList<DownloadBookInfoDTO> getAllBookList(Context ctx) {// 查询全部记录
		// 无记录时返回null

		ArrayList<DownloadBookInfoDTO> book_list = new ArrayList<DownloadBookInfoDTO>();
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		// No date filter is applied here, unlike the list readers for the other tables, so every
		// row in the table is returned.
		Cursor cursor = db.queryAll("Download_Book_List");
		// An empty table gives null, not an empty list, so callers must check for null.
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			DownloadBookInfoDTO dto;
			do {
				dto = new DownloadBookInfoDTO();

				// The setters follow the table's column positions 0 to 19, so the column order and
				// this mapping must change together.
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
	public boolean insertBookInfo(Context ctx, DownloadBookInfoDTO dto) {
		boolean result = false;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			long num = db.insert("Download_Book_List", dto, "yyyy-MM-dd HH:mm");

			// Only a return of -1 counts as failure.
			if (num != -1)
				result = true;

			// The returned value is logged at error level on every call, whether or not the insert
			// succeeded.
			Log.e("Insert Download Book", "inserted : " + num);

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

			// For example, a listid of a'b produces listid='a''b', and a null listid becomes the
			// text 'null'.
			result = db.delete("Download_Book_List", where1);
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
	 * @param fm_url
	 *            待删除对象coverPath
	 * @return 是否成功
	 */
	public boolean deleteBookInfo(Context ctx, String listid,String fm_url) {
		boolean result = false;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			// quotes in the values are doubled so they stay inside the literals
			String where1 = "listid=" + "'" + String.valueOf(listid).replace("'", "''") + "'";

			String where2 = "coverPath=" + "'" + String.valueOf(fm_url).replace("'", "''") + "'";

			// Both conditions must hold, so a row whose listid matches but whose coverPath differs
			// is left in place.
			String where = where1 + " AND " + where2;

			result = db.delete("Download_Book_List", where);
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

		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			String where1 = "listid=?";
			String[] pm = { String.valueOf(listid) };

			Cursor cursor = db.queryByCondition("Download_Book_List", where1,
					pm, null);

			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			// A caught exception leaves the result false, so a failed query looks the same as a
			// missing record.
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Checks whether a record with the given listid and coverPath exists
	 */
	public boolean queryBookInfo(Context ctx, String listid,String fm_url) {
		boolean result = false; // 默认不存在该记录

		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			String where1 = "listid=?";
			String where2 = "coverPath=?";
			String where = where1+" AND "+where2;
			// The values bind in order, listid first and then coverPath, and each is passed
			// through String.valueOf.
			String[] pm = { String.valueOf(listid), String.valueOf(fm_url) };
			Cursor cursor = db.queryByCondition("Download_Book_List", where,
					pm, null);

			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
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
		// The result starts as true and the delete's return value is ignored, so only an exception
		// yields false.
		boolean result = true;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			db.delete("Download_Book_List", null);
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
	public boolean updateBookInfo(Context ctx, DownloadBookInfoDTO dto) {
		// This method returns true unless an exception is thrown. The update count is not checked,
		// so an unmatched listid still reports success.
		boolean result = true;

		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			// The DTO's listid picks the row to overwrite and must be set before the call.
			String[] whereArgs = { dto.getListid() };

			String whereClause = "listid=?";
			db.updateByCondition("Download_Book_List", whereClause,
					dto.getData(TableDefinition.COL_Download_Book_List, ""), null,
					whereArgs);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
