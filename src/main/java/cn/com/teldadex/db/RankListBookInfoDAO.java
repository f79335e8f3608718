package cn.com.teldadex.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RankListBookInfoDAO {
	/* Records inserted today; null when there are none */
	public ArrayList<RankListBookInfoDTO> getAllBookList(Context ctx) {// 按条件查询
																		// 返回符合条件的记录集

		ArrayList<RankListBookInfoDTO> book_list = new ArrayList<RankListBookInfoDTO>();
		DBAdapter db;

		db = new DBAdapter(ctx);
		db.open();

		GregorianCalendar gc = new GregorianCalendar();// 取当前日期。
		String insertdate = "";

		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH);// 0---11
		int date = gc.get(Calendar.DAY_OF_MONTH);

		// Month is the 0-based Calendar value and nothing is zero-padded, so day 5 of March gives
		// Y-2-5. Only rows stored in this same form match.
		insertdate = year + "-" + month + "-" + date;

		Cursor cursor = db.queryByCondition("Rank_List_Book", "insertdate=?", new String[] { insertdate });
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return null;
		}
		// Indexes 0 to 19 must follow the Rank_List_Book column order. Reordering columns shifts
		// every setter below.
		if (cursor.moveToFirst()) {
			RankListBookInfoDTO dto;
			do {
				dto = new RankListBookInfoDTO();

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
	public boolean insertBookInfo(Context ctx, RankListBookInfoDTO dto) {
		boolean result = false;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();
			long num = db.insert("Rank_List_Book", dto, "yyyy-MM-dd HH:mm");
			// Any insert result other than -1 counts as success.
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

			result = db.delete("Rank_List_Book", "listid=?", new String[] { String.valueOf(listid) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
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
		// Returns true unless an exception is thrown. Deleted rows are not counted.
		boolean result = true;
		try {
			DBAdapter db = new DBAdapter(ctx);
			db.open();

			db.delete("Rank_List_Book", null);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

}
