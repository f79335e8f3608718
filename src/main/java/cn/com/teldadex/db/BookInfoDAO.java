/*
 * Reading history in Book_Info, accessed through the BookTableDAO helpers; the newest reads come
 * first because rows are ordered by descending rowid.
 */
package cn.com.teldadex.db;

import android.content.Context;

import java.util.ArrayList;

/**
 * Reading history in Book_Info: a book read again is deleted and inserted, so it becomes the newest row.
 */
public class BookInfoDAO extends BookTableDAO<BookInfoDTO> {
	public BookInfoDAO() {
		super("Book_Info");
	}

	BookInfoDTO newDTO() {
		return new BookInfoDTO();
	}

	/* Every record, the most recently read first; null when there are none */
	public ArrayList<BookInfoDTO> getAllBookList(Context ctx) {
		return list(ctx, null, null, "rowid DESC");
	}

	public boolean insertBookInfo(Context ctx, BookInfoDTO dto) {
		return insert(ctx, dto);
	}

	public boolean deleteBookInfo(Context ctx, String listid) {
		// String.valueOf turns a null listid into the text "null", so a null argument matches only
		// rows with that listid and never empties the table.
		return delete(ctx, String.valueOf(listid));
	}
}
