package cn.com.teldadex.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Reading history in Book_Info: a book read again is deleted and inserted, so it becomes the newest row.
 */
public class BookInfoDAO {
	/* Every record, the most recently read first; null when there are none */
	public ArrayList<BookInfoDTO> getAllBookList(Context ctx) {
		ArrayList<BookInfoDTO> book_list = new ArrayList<BookInfoDTO>();
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		Cursor cursor = db.queryByCondition("Book_Info", null, null, "rowid DESC");
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return null;
		}
		// Column indexes 0 to 19 follow the table's column order.
		if (cursor.moveToFirst()) {
			BookInfoDTO dto;
			do {
				dto = new BookInfoDTO();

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
	public boolean insertBookInfo(Context ctx, BookInfoDTO dto) {
		boolean result = false;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			long num = db.insert("Book_Info", dto, "yyyy-MM-dd HH:mm");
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
			result = db.delete("Book_Info", "listid=?", new String[] { String.valueOf(listid) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

}
