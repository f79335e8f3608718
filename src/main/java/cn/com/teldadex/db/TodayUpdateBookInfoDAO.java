/*
 * Binds the shared book-table DAO to Today_Update_Book and exposes today's rows, single inserts,
 * deletion by listid and emptying the table.
 */
package cn.com.teldadex.db;

import android.content.Context;

import java.util.ArrayList;

public class TodayUpdateBookInfoDAO extends BookTableDAO<TodayUpdateBookInfoDTO> {
	public TodayUpdateBookInfoDAO() {
		super("Today_Update_Book");
	}

	TodayUpdateBookInfoDTO newDTO() {
		return new TodayUpdateBookInfoDTO();
	}

	/* Records inserted today; null when there are none */
	public ArrayList<TodayUpdateBookInfoDTO> getAllBookList(Context ctx) {
		// Only rows whose insertdate equals, as a string, what today() returns are listed.
		return list(ctx, "insertdate=?", new String[] { today() }, null);
	}

	public boolean insertBookInfo(Context ctx, TodayUpdateBookInfoDTO dto) {
		return insert(ctx, dto);
	}

	public boolean deleteBookInfo(Context ctx, String listid) {
		return delete(ctx, String.valueOf(listid));
	}

	/* Empties the table */
	public boolean cleantab(Context ctx) {
		// Passes a null key to delete; the method returns true whatever delete reports.
		delete(ctx, null);
		return true;
	}
}
