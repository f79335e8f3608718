/*
 * Exercises the list screens under Robolectric. Each test builds an activity and waits through
 * AppRun.waitFor until an adapter reaches an exact count. It then lays the list out with row() to
 * get real row views, clicks them, and reads the started intent back through opened(). The @Before
 * step resets the static login and list caches on SpaceApplication and HttpApi, because these
 * outlive a single test in the same JVM. Two tests block AsyncTask's serial executor with a latch,
 * so that network results arrive after the UI events the test sends.
 */
package cn.com.teldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.db.BookInfoDAO;
import cn.com.teldadex.db.BookInfoDTO;
import cn.com.teldadex.db.FavouriteBookInfoDAO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookbklistInfo;

import com.raldavan.kind2_7.R;

/** The list screens (rankings and hot list, categories, shelf, favourites, reading history and search) against the reader service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@After
	public void settle() {
		AppRun.settle();
	}

	@Before
	public void start() {
		AppRun.service();
		AppRun.grantPermissions();
		// lateRankingListStaysUnderTheCachedHotList fills cache_hot_list on purpose, so the cache
		// has to start empty in every other test.
		SpaceApplication.cache_user = null;
		HttpApi.user = null;
		SpaceApplication.tjbklistinfos = new ArrayList<bookbklistInfo>();
		SpaceApplication.cache_rank_list = new ArrayList<bookbklistInfo>();
		SpaceApplication.cache_hot_list = new ArrayList<bookbklistInfo>();
		SpaceApplication.cache_book_all_state = new ArrayList<cn.com.teldadex.pojo.bookAllStats>();
	}

	/**
	 * setup() runs create, start, resume and visible, so the returned activity has inflated views
	 * and its onResume work already begun.
	 */
	private static <T extends Activity> T build(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** The shown row at the position, after a layout tall enough for every row. */
	private static View row(ListView lv, int pos) {
		// A list that has not been laid out has no children, and getChildAt would return null. An
		// exact 480 by 6000 pixel pass makes the ListView create a child for every row of these
		// short lists.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 6000);
		// Children are counted from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition. For a list laid out from the top that offset is 0.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static boolean rows(ListView lv, int n) {
		// The null check is needed because the adapter may only be set after a background load.
		// The count must match n exactly, so a list that grows past n never passes.
		return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
	}

	/** The issue the activity opened last: it must be QKJS with a book_info. */
	private static String opened(Activity a) {
		// peekNextStartedActivity returns the latest start without removing it, so each click in a
		// test can be checked in turn against its own intent.
		Intent i = Shadows.shadowOf(a).peekNextStartedActivity();
		// The component check fails with a clear message before the cast of the extra could throw
		// for some other screen.
		assertEquals(QKJS_Activity.class.getName(), i.getComponent().getClassName());
		return ((bookbklistInfo) i.getSerializableExtra("book_info")).listid;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** TJPM rank row → issue details. */
	private static QKJS_Activity details(TJPM_Activity tjpm, int rank) {
		// Waits for all five ranking rows before clicking, then hands over the details activity
		// that the click started.
		ListView lv = (ListView) tjpm.findViewById(R.id.lv_tjpm_list_rank);
		assertTrue(AppRun.waitFor(() -> rows(lv, 5)));
		row(lv, rank).findViewById(R.id.ll_paiming).performClick();
		return AppRun.next(tjpm);
	}

	@Test
	public void rankingsThenHotListThenBack() {
		TJPM_Activity a = build(TJPM_Activity.class);
		ListView rank = (ListView) a.findViewById(R.id.lv_tjpm_list_rank);
		ListView hot = (ListView) a.findViewById(R.id.lv_tjpm_list_hot);
		assertTrue(AppRun.waitFor(() -> rows(rank, 5)));
		assertEquals(View.VISIBLE, rank.getVisibility());
		View first = row(rank, 0);
		assertEquals("1", text(first, R.id.tv_paiming_num));
		assertEquals("科学探索", first.findViewById(R.id.iv_paiming_image).getContentDescription());
		// Row 3 has an empty rank number, while row 0 shows "1".
		assertEquals("", text(row(rank, 3), R.id.tv_paiming_num));
		row(rank, 1).findViewById(R.id.ll_paiming).performClick();
		assertEquals("1003", opened(a));

		// tv_tjpm_tj switches to the hot list. The wait also needs the progress view GONE, so the
		// checks below run only after the load has finished.
		a.findViewById(R.id.tv_tjpm_tj).performClick();
		View progress = a.findViewById(R.id.tjpm_progress);
		assertTrue(AppRun.waitFor(() -> rows(hot, 5) && progress.getVisibility() == View.GONE));
		// The ranking list is hidden with INVISIBLE, not GONE, while the hot list is shown.
		assertEquals(View.INVISIBLE, rank.getVisibility());
		assertEquals(View.VISIBLE, hot.getVisibility());
		row(hot, 1).findViewById(R.id.ll_paiming).performClick();
		assertEquals("1010", opened(a));

		a.findViewById(R.id.tv_tjpm_pm).performClick();
		// The result of this wait is not asserted: the ranking adapter already held five rows
		// before the switch.
		AppRun.waitFor(() -> rows(rank, 5));
		assertEquals(View.VISIBLE, rank.getVisibility());
		assertEquals(View.INVISIBLE, hot.getVisibility());
		row(rank, 1).findViewById(R.id.ll_paiming).performClick();
		assertEquals("1003", opened(a));
	}

	@Test
	public void categoriesOpenTheirShelf() {
		FenleiPad_Activity a = build(FenleiPad_Activity.class);
		ListView lv = (ListView) a.findViewById(R.id.sortlistview);
		assertTrue(AppRun.waitFor(() -> rows(lv, 3)));
		assertEquals("分类", text(a.getWindow().getDecorView(), R.id.toolbar_tv_kind));
		// Each expected row lists the name, then the tv_pzcnt text, then the tv_qscnt text.
		String[][] want = { { "生活", "2", "5" }, { "科技", "2", "5" }, { "财经", "1", "2" } };
		for (int i = 0; i < 3; i++) {
			View r = row(lv, i);
			assertEquals(want[i][0], text(r, R.id.tv_sortname));
			assertEquals(want[i][1], text(r, R.id.tv_pzcnt));
			assertEquals(want[i][2], text(r, R.id.tv_qscnt));
		}
		// The category background arrives asynchronously, so the test waits for a drawable before
		// the item click.
		ImageView bg = (ImageView) row(lv, 1).findViewById(R.id.iv_feilei_bg);
		assertTrue(AppRun.waitFor(() -> bg.getDrawable() != null));

		// Position 1 with id 1 picks the second category, whose shelf must receive sortid "2".
		lv.performItemClick(row(lv, 1), 1, 1);
		FlymPad_Activity shelf = AppRun.next(a);
		assertEquals("2", shelf.getIntent().getStringExtra("sortid"));
		List<String> texts = AppRun.texts(shelf);
		// The whole text list is the failure message, so a failing run shows everything the shelf
		// displayed.
		assertTrue(texts.toString(), texts.contains("科技") && texts.contains("5"));
		ListView books = (ListView) shelf.findViewById(R.id.lv_flym_list);
		assertTrue(AppRun.waitFor(() -> rows(books, 1)));
		row(books, 0).findViewById(R.id.iv_book2).performClick();
		assertEquals("1012", opened(shelf));
	}

	@Test
	public void todaysShelfThreeToARowWithFreeBadges() {
		XKTJ_Activity xktj = build(XKTJ_Activity.class);
		// jrxk is clicked only after XKTJ's gallery has filled.
		assertTrue(AppRun.waitFor(() -> ((android.widget.Gallery) xktj.findViewById(R.id.gallery_flow)).getCount() > 0));
		xktj.findViewById(R.id.jrxk).performClick();
		FlymPad_Activity shelf = AppRun.next(xktj);
		assertTrue(AppRun.texts(shelf).contains("今日新刊"));
		ListView lv = (ListView) shelf.findViewById(R.id.lv_flym_list);
		// Ten issues at three per row make 4 rows: 3 + 3 + 3 + 1.
		assertTrue(AppRun.waitFor(() -> rows(lv, 4)));
		// today's issues, newest first: 1003 1006 1008 | 1010 1012 1005 | 1007 1011 1002 | 1009
		View r = row(lv, 1);
		// By the order listed above, row 1 holds 1010, 1012 and 1005. The first shows only the
		// today badge, the second shows no badge, and the third shows the hours badge.
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_book1_free_logo_today).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.iv_book1_free_logo_hour).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.iv_book2_free_logo_today).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.iv_book2_free_logo_hour).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_book3_free_logo_hour).getVisibility());
		View last = row(lv, 3);
		// The last row has a single issue. Slot 2 is INVISIBLE rather than GONE, so slot 1 keeps
		// its width.
		assertEquals(View.VISIBLE, last.findViewById(R.id.ll_book1).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll_book2).getVisibility());
		ImageView cover = (ImageView) r.findViewById(R.id.iv_book3);
		assertTrue(AppRun.waitFor(() -> cover.getDrawable() != null));
		// The click waits for the cover to load. Slot 3 of row 1 is issue 1005.
		cover.performClick();
		assertEquals("1005", opened(shelf));
		QKJS_Activity q = AppRun.next(shelf);
		// The details screen shows the same hours badge for 1005.
		assertEquals(View.VISIBLE, q.findViewById(R.id.iv_book_free_logo_hour).getVisibility());
	}

	@Test
	public void searchByKeyword() {
		Search_Activity a = build(Search_Activity.class);
		EditText key = (EditText) a.findViewById(R.id.search_key);
		ListView lv = (ListView) a.findViewById(R.id.lv_search_result_list);
		// With an empty key, the only result is the search_notice toast.
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.search_notice), ShadowToast.getTextOfLatestToast());

		key.setText("旅行");
		a.findViewById(R.id.search_btn).performClick();
		assertTrue(AppRun.waitFor(() -> rows(lv, 2)));
		// The count text follows the result size: 2 issues here, both listed by title and issue
		// number.
		assertEquals("共找到2期", text(a.getWindow().getDecorView(), R.id.search_result_count));
		assertEquals("旅行家 201305", text(row(lv, 0), R.id.tv_bkmc));
		assertEquals("旅行家 201212", text(row(lv, 1), R.id.tv_bkmc));
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals("1010", opened(a));

		// A key with no match must empty the list to 0 rows. It shows the no-result toast and a
		// count text of 0.
		key.setText("无此刊物");
		a.findViewById(R.id.search_btn).performClick();
		assertTrue(AppRun.waitFor(() -> rows(lv, 0)));
		assertEquals(a.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
		assertEquals("共找到0期", text(a.getWindow().getDecorView(), R.id.search_result_count));
	}

	@Test
	public void favouritesFromTheStarToTheList() {
		// Rank row 0 opens issue 1006, the issue that later appears in favourites.
		QKJS_Activity q = details(build(TJPM_Activity.class), 0);
		View star = q.findViewById(R.id.qkjs_star);
		// The star toggles: the first click adds the issue and the second removes it. With nothing
		// left, the DAO's getAllBookList returns null rather than an empty list.
		star.performClick();
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		star.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertNull(new FavouriteBookInfoDAO().getAllBookList(q));
		// A third click adds 1006 back for the favourites list checked below.
		star.performClick();

		Home_Activity home = build(Home_Activity.class);
		home.findViewById(R.id.rl_home_collection).performClick();
		Favourite_Activity f = AppRun.next(home);
		ListView lv = (ListView) f.findViewById(R.id.lv_favourite_list);
		// The count is checked without waiting, so the list must already be filled when
		// AppRun.next returns.
		assertTrue(rows(lv, 1));
		View r = row(lv, 0);
		// One favourite fills slot 1 only. Slot 2 is INVISIBLE, and the delete mark iv_stop1 stays
		// GONE outside edit mode.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.ll_book2).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.iv_stop1).getVisibility());
		r.findViewById(R.id.iv_book1).performClick();
		assertEquals("1006", opened(f));

		// favourite_edit turns on edit mode, in which the slot's iv_stop mark becomes VISIBLE. The
		// row is looked up again after the click rather than reusing r.
		f.findViewById(R.id.favourite_edit).performClick();
		View stop = row(lv, 0).findViewById(R.id.iv_stop1);
		assertEquals(View.VISIBLE, stop.getVisibility());
		// Deleting the only favourite empties both the adapter and the stored favourites.
		stop.performClick();
		assertTrue(rows(lv, 0));
		assertNull(new FavouriteBookInfoDAO().getAllBookList(f));
	}

	/** QKJS 在线阅读 → (anonymous: the notice dialog's read button) → QKSY, which records the reading. */
	private static void read(QKJS_Activity q) {
		// The read button shows a notice dialog. Its negative button is the one that goes on to
		// reading.
		q.findViewById(R.id.qkjs_read_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The wait keeps AppRun.next from running before the QKSY start has been recorded.
		AppRun.waitFor(() -> Shadows.shadowOf(q).peekNextStartedActivity() != null);
		QKSY_Activity sy = AppRun.next(q);
		// iv_qkfm becoming clickable marks the reading screen as loaded.
		assertTrue(AppRun.waitFor(() -> sy.findViewById(R.id.iv_qkfm).isClickable()));
	}

	@Test
	public void readingHistoryNewestFirstAndDelete() {
		TJPM_Activity tjpm = build(TJPM_Activity.class);
		// Rank 0 is issue 1006 and rank 1 is issue 1003, so 1003 is the newer reading.
		read(details(tjpm, 0));
		read(details(tjpm, 1));

		Home_Activity home = build(Home_Activity.class);
		home.findViewById(R.id.rl_home_latest_reading).performClick();
		LatestReading_Activity a = AppRun.next(home);
		ListView lv = (ListView) a.findViewById(R.id.lv_latest_read_list);
		// Two records fit in one row of three: slot 1 holds the newer 1003, slot 2 holds 1006, and
		// slot 3 is INVISIBLE.
		assertTrue(rows(lv, 1));
		View r = row(lv, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_book2).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.ll_book3).getVisibility());
		r.findViewById(R.id.iv_book1).performClick();
		assertEquals("1003", opened(a));
		r.findViewById(R.id.iv_book2).performClick();
		assertEquals("1006", opened(a));

		a.findViewById(R.id.favourite_edit).performClick();
		r = row(lv, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_stop2).getVisibility());
		// Deleting slot 1 removes 1003 from storage. 1006 is left alone and moves to slot 1, so
		// slot 2 becomes INVISIBLE.
		r.findViewById(R.id.iv_stop1).performClick();
		List<BookInfoDTO> left = new BookInfoDAO().getAllBookList(a);
		assertEquals(1, left.size());
		assertEquals("1006", left.get(0).getListid());
		r = row(lv, 0);
		assertEquals(View.INVISIBLE, r.findViewById(R.id.ll_book2).getVisibility());

		// A long click on a book toggles edit mode. The first long click turns it off and hides
		// iv_stop1; the second turns it back on.
		r.findViewById(R.id.iv_book1).performLongClick();
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_stop1).getVisibility());
		row(lv, 0).findViewById(R.id.iv_book1).performLongClick();
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_stop1).getVisibility());
	}

	/** Holds the app's AsyncTasks back (they run one after another) until the latch opens, as a slow network would. */
	private static CountDownLatch slowNetwork() {
		// SERIAL_EXECUTOR runs one task at a time. This blocking task therefore holds every later
		// serial AsyncTask in the queue until countDown. Tasks sent straight to
		// THREAD_POOL_EXECUTOR are not held.
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared.
				Thread.currentThread().interrupt();
			}
		});
		return latch;
	}

	@Test
	public void lateRankingListStaysUnderTheCachedHotList() throws Exception {
		// The hot-list cache is filled before TJPM is built, so the hot tab already has data while
		// the ranking fetch is held back.
		SpaceApplication.cache_hot_list = HttpApi.getHotList();
		CountDownLatch slow = slowNetwork();
		TJPM_Activity a = build(TJPM_Activity.class);
		ListView rank = (ListView) a.findViewById(R.id.lv_tjpm_list_rank);
		ListView hot = (ListView) a.findViewById(R.id.lv_tjpm_list_hot);
		// The switch to the hot list happens before the latch opens, so the ranking result comes
		// in while the hot list is on screen.
		a.findViewById(R.id.tv_tjpm_tj).performClick();
		slow.countDown();
		// Polls up to 500 × 20 ms = 10 s until the pool has no active or queued task. Serial tasks
		// also run on this pool, so the fetch is then done on the background side.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(20);
		}
		// fetched, not yet handed to the main thread: the ranking adapter has not changed behind its list
		assertEquals(rank.getCount(), rank.getAdapter().getCount());
		// Once the result reaches the main thread, the ranking list fills but stays INVISIBLE, and
		// hot row 1 still opens 1010.
		assertTrue(AppRun.waitFor(() -> rows(rank, 5)));
		assertEquals(View.INVISIBLE, rank.getVisibility());
		row(hot, 1).findViewById(R.id.ll_paiming).performClick();
		assertEquals("1010", opened(a));
	}

	@Test
	public void shelfFetchStoppedByLeavingStartsAgainOnReturn() {
		// The shelf's fetch is held back, and the activity leaves the screen before the latch
		// opens.
		CountDownLatch slow = slowNetwork();
		ActivityController<FlymPad_Activity> c = Robolectric.buildActivity(FlymPad_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), FlymPad_Activity.class).putExtra("sortid", "2")).setup();
		c.pause().stop();
		slow.countDown();
		c.restart().resume();
		ListView books = (ListView) c.get().findViewById(R.id.lv_flym_list);
		View progress = c.get().findViewById(R.id.progress);
		// After restart and resume, the wait needs one book and the progress view GONE, so the
		// list must fill after the return.
		assertTrue(AppRun.waitFor(() -> rows(books, 1) && progress.getVisibility() == View.GONE));
	}

	@Test
	public void recycledShelfRowShowsOnlyItsOwnFreeBadge() throws Exception {
		for (String id : new String[] { "1010", "1003", "1006", "1005" }) { // free today, -, -, free for hours
			// With an empty sortid, the shelf is expected to show these four issues: row 0 holds
			// 1010, 1003 and 1006, and row 1 holds 1005.
			SpaceApplication.tjbklistinfos.add(HttpApi.getInfoBylistid(id));
		}
		FlymPad_Activity a = Robolectric.buildActivity(FlymPad_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), FlymPad_Activity.class).putExtra("sortid", "")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_flym_list);
		// Row 0's view is passed as convertView for position 1, as a recycling list would do. Row
		// 0's first slot showed the today badge, so row 1 must hide it and show the hours badge
		// for 1005.
		View r = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_book1_free_logo_hour).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.iv_book1_free_logo_today).getVisibility());
	}
}
