/*
 * Exercises the DAOs directly against the Robolectric database. It checks that the daily caches
 * return only rows stored with today's date in the writers' own format. It also checks that the
 * reading history lists the newest read first, moving a reread issue to the top, and that
 * favourites report whether a delete removed a row. Rows are made by row(), which fixes the sort
 * and bkpzid values the by-id queries filter on.
 */
package cn.com.teldadex.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DAO rules the lists rest on: the daily caches, the reading history and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * A fixed day that is not today, so its rows must drop out of the daily lists.
	 */
	private static final String OTHER_DAY = "2012-11-10";

	/* today as the writers store it (0-based month, no padding), or with the month shifted */
	private static String today(int monthShift) {
		GregorianCalendar c = new GregorianCalendar();
		// Calendar.MONTH counts from 0 and nothing is padded. In the fifth month today(0) writes 4
		// and today(1) writes 5.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + monthShift) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	private static <T extends BookInfoBaseDTO> T row(T dto, String listid, String insertdate) {
		dto.setListid(listid);
		dto.setInsertdate(insertdate);
		// Every row gets sortid 1 and bkpzid 101, so queries by id 1 or 101 match and ids 2 or 102
		// find nothing.
		dto.setSortid("1");
		dto.setBkpzid("101");
		return dto;
	}

	private static List<String> ids(List<? extends BookInfoBaseDTO> rows) {
		// A null result stays null, so the assertNull checks on empty DAO results still work.
		if (rows == null)
			return null;
		List<String> out = new ArrayList<String>();
		for (BookInfoBaseDTO r : rows)
			out.add(r.getListid());
		return out;
	}

	/* Rows "old" (another day), "month+1" (today with a 1-based month) and "today" */
	private static String[] dates() {
		// Index i becomes listid i+1, so only "3" is stored in today's form. Row "2" shows a
		// 1-based month is not taken as today.
		return new String[] { OTHER_DAY, today(1), today(0) };
	}

	@Test
	public void dailyCachesReturnOnlyTodaysRows() {
		List<String> todays = asList("3");
		TodayUpdateBookInfoDAO today = new TodayUpdateBookInfoDAO();
		// An empty table gives null, not an empty list.
		assertNull(today.getAllBookList(ctx));
		RankListBookInfoDAO rank = new RankListBookInfoDAO();
		HotListBookInfoDAO hot = new HotListBookInfoDAO();
		BookInfoBySortDAO bySort = new BookInfoBySortDAO();
		OutdateBookInfoDAO outdate = new OutdateBookInfoDAO();
		String[] d = dates();
		for (int i = 0; i < 3; i++) {
			String id = String.valueOf(i + 1);
			today.insertBookInfo(ctx, row(new TodayUpdateBookInfoDTO(), id, d[i]));
			rank.insertBookInfo(ctx, row(new RankListBookInfoDTO(), id, d[i]));
			hot.insertBookInfo(ctx, row(new HotListBookInfoDTO(), id, d[i]));
			bySort.insertBookInfo(ctx, row(new BookInfoBySortDTO(), id, d[i]));
			outdate.insertBookInfo(ctx, row(new OutdateBookInfoDTO(), id, d[i]));
		}
		assertEquals(todays, ids(today.getAllBookList(ctx)));
		assertEquals(todays, ids(rank.getAllBookList(ctx)));
		assertEquals(todays, ids(hot.getAllBookList(ctx)));
		assertEquals(todays, ids(bySort.getAllBookList(ctx)));
		assertEquals(todays, ids(bySort.get_all_book_list_by_id(ctx, "1")));
		assertNull(bySort.get_all_book_list_by_id(ctx, "2"));
		assertEquals(todays, ids(outdate.getAllBookList(ctx)));
		assertEquals(todays, ids(outdate.get_all_book_list_by_id(ctx, "101")));
		assertNull(outdate.get_all_book_list_by_id(ctx, "102"));
	}

	/* as QKSY.readrecord writes it: the old row of the issue goes, the new one comes last */
	private void read(BookInfoDAO dao, String listid, String insertdate) {
		// Deleting first means a reread leaves a single row, inserted last.
		dao.deleteBookInfo(ctx, listid);
		dao.insertBookInfo(ctx, row(new BookInfoDTO(), listid, insertdate));
	}

	@Test
	public void readingHistoryNewestFirstRereadMovesUpAndDelete() {
		BookInfoDAO dao = new BookInfoDAO();
		read(dao, "1001", OTHER_DAY);
		read(dao, "1002", today(0));
		read(dao, "1003", today(0));
		// The list is in reverse insertion order and not filtered by day, so 1001, stored on the
		// other day, is still shown.
		assertEquals(asList("1003", "1002", "1001"), ids(dao.getAllBookList(ctx)));
		read(dao, "1001", today(0));
		assertEquals(asList("1001", "1003", "1002"), ids(dao.getAllBookList(ctx)));
		// The delete returns true here because a row was removed; once all rows are deleted the
		// list is null again.
		assertTrue(dao.deleteBookInfo(ctx, "1003"));
		assertEquals(asList("1001", "1002"), ids(dao.getAllBookList(ctx)));
		dao.deleteBookInfo(ctx, "1001");
		dao.deleteBookInfo(ctx, "1002");
		assertNull(dao.getAllBookList(ctx));
	}

	@Test
	public void favouriteDeleteSaysWhetherThereWasOne() {
		FavouriteBookInfoDAO dao = new FavouriteBookInfoDAO();
		// With no such favourite the delete returns false.
		assertFalse(dao.deleteFavouriteBookInfo(ctx, "1001"));
		dao.insertFavouriteBookInfo(ctx, row(new FavouriteBookInfoDTO(), "1001", OTHER_DAY));
		dao.insertFavouriteBookInfo(ctx, row(new FavouriteBookInfoDTO(), "1002", OTHER_DAY));
		assertTrue(dao.queryFavouriteBookInfo(ctx, "1001"));
		assertTrue(dao.deleteFavouriteBookInfo(ctx, "1001"));
		assertFalse(dao.queryFavouriteBookInfo(ctx, "1001"));
		assertFalse(dao.deleteFavouriteBookInfo(ctx, "1001"));
		// Favourites keep rows from other days, unlike the daily caches.
		assertEquals(asList("1002"), ids(dao.getAllBookList(ctx)));
	}
}
