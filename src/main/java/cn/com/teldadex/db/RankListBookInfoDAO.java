/*
 * Rank_List_Book access through BookTableDAO; a listing returns only the rows whose insertdate
 * string equals the one today() builds.
 */
package cn.com.teldadex.db;

import android.content.Context;

import java.util.ArrayList;

public class RankListBookInfoDAO extends BookTableDAO<RankListBookInfoDTO> {
	public RankListBookInfoDAO() {
		super("Rank_List_Book");
	}

	RankListBookInfoDTO newDTO() {
		return new RankListBookInfoDTO();
	}

	/* Records inserted today; null when there are none */
	public ArrayList<RankListBookInfoDTO> getAllBookList(Context ctx) {
		return list(ctx, "insertdate=?", new String[] { today() }, null);
	}

	public boolean insertBookInfo(Context ctx, RankListBookInfoDTO dto) {
		return insert(ctx, dto);
	}

	public boolean deleteBookInfo(Context ctx, String listid) {
		return delete(ctx, String.valueOf(listid));
	}

	/* Empties the table */
	public boolean cleantab(Context ctx) {
		// The result of delete is ignored, so this returns true even when the table was already
		// empty.
		delete(ctx, null);
		return true;
	}
}
