/*
 * Tests issue details and the phone readers under Robolectric, starting activities with the same
 * extras the app's screens pass. Helpers read private fields by reflection to tell when background
 * loads have settled. They also send taps, double taps (two clicks) and three-event swipes, and
 * read page counters in the form current/total. Login state lives in static fields on HttpApi and
 * SpaceApplication, so each test sets it first through user(). The can_read_pages extra and the
 * preview limit decide how far a reader can move.
 */
package cn.com.teldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.db.BookInfoDAO;
import cn.com.teldadex.db.BookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pad.ABook;
import cn.com.teldadex.pad.ReadBigPicActivity2;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.devsmart.android.ui.HorizontalListView;
import com.raldavan.kind2_7.R;
import com.xiexj.ebook.BookLayout;

/** Issue details and the phone readers, with the read limit and the PDF part ranges. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
	@After
	public void settle() {
		AppRun.settle();
	}

	@Before
	public void start() {
		AppRun.service();
		AppRun.grantPermissions();
	}

	@Test
	public void issueDetailsAndPastIssues() throws Exception {
		user(null, null);
		QKJS_Activity a = qkjs("1006");
		// The fields are joined with | so that one assertion shows every mismatch at once.
		assertEquals("科学探索|201305|5100|2013-05-15|8.00|科技", text(a, R.id.tv_qkjs_name) + "|" + text(a, R.id.tv_qkjs_number) + "|"
				+ text(a, R.id.tv_qkjs_browser_count) + "|" + text(a, R.id.tv_qkjs_update_time) + "|" + text(a, R.id.tv_qkjs_price) + "|"
				+ text(a, R.id.tv_qkjs_kind));
		assertTrue(AppRun.waitFor(() -> loaded((ImageView) a.findViewById(R.id.iv_qkjs_front_cover))));
		assertEquals(View.GONE, a.findViewById(R.id.iv_book_free_logo_hour).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.qkjs_download_btn).getVisibility());
		ListView years = (ListView) a.findViewById(R.id.lv_qkjs_list);
		// The wait needs both year rows, and also the single cover in year row 1's strip, not just
		// the year count.
		assertTrue(AppRun.waitFor(() -> years.getAdapter().getCount() == 2 && covers(years, 1).getAdapter().getCount() == 1));
		// rowText gives the year label followed by each cover's issue number, separated by spaces.
		assertEquals("2013年 201305 201304", rowText(years, 0));
		assertEquals("2012年 201211", rowText(years, 1));
		HorizontalListView row = covers(years, 0);
		// Picking cover 1 of 2013 (201304) reloads the same screen. The number, the hours badge
		// and the download button change without a new activity.
		row.performItemClick(row.getAdapter().getView(1, null, row), 1, 1);
		assertEquals("201304", text(a, R.id.tv_qkjs_number));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_book_free_logo_hour).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qkjs_download_btn).getVisibility());

		// The picked issue brings its own book data: 1008 is the PDF issue in two parts, 1007 an image issue.
		AppRun.service().grantSubscription("reader");
		user("reader", "reader123");
		QKJS_Activity b = qkjs("1007");
		ListView list = (ListView) b.findViewById(R.id.lv_qkjs_list);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("2013年 201305 201304", rowText(list, 0));
		HorizontalListView row2 = covers(list, 0);
		row2.performItemClick(row2.getAdapter().getView(0, null, row2), 0, 0);
		// Waits on private fields read by reflection: the picked issue's book must be loaded and
		// can_download must be 0 before the button is checked.
		assertTrue(AppRun.waitFor(() -> field(b, "current_reading_book_info") != null && (Integer) field(b, "can_download") == 0));
		assertEquals(View.VISIBLE, b.findViewById(R.id.qkjs_download_btn).getVisibility());
		b.findViewById(R.id.qkjs_download_btn).performClick();
		// The download runs as a started service. pdf_file_size carries the number of PDF parts,
		// not a byte size.
		Intent service = shadowOf(b).getNextStartedService();
		assertEquals("1008", service.getStringExtra("listid"));
		assertEquals(2, service.getIntExtra("pdf_file_size", 0));
	}

	@Test
	public void readOnline() throws Exception {
		user(null, null);
		QKJS_Activity a = qkjs("1010");
		a.findViewById(R.id.qkjs_read_btn).performClick();
		// press idles the main looper after the click, so the QKSY start is recorded before
		// AppRun.next runs.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		QKSY_Activity sy = AppRun.next(a);
		// The details screen finishes itself once the reader opens.
		assertTrue(a.isFinishing());
		assertEquals("旅行家", text(sy, R.id.tv_title));
		assertTrue(AppRun.waitFor(() -> loaded((ImageView) sy.findViewById(R.id.iv_qkfm))));
		BookInfoDTO read = new BookInfoDAO().getAllBookList(sy).get(0);
		// The reading record keeps the issue id together with the issue number.
		assertEquals("1010 201305", read.getListid() + " " + read.getQishu());

		sy.findViewById(R.id.btn_mulu).performClick();
		QKFLML_Activity ml = AppRun.next(sy);
		ListView contents = (ListView) ml.findViewById(R.id.lv_qkflml_list);
		assertTrue(AppRun.waitFor(() -> contents.getAdapter().getCount() == 5));
		assertEquals(" · 首页", rowTitle(contents, 0));
		assertEquals(" · 江南古镇", rowTitle(contents, 2));
		// Contents entry 2 opens the text reader at page 3 of 8.
		Read_Activity_With_Text r = tapEntry(ml, 2);
		assertEquals("3/8", text(r, R.id.tool_bar_current_page));
		assertTrue(AppRun.waitFor(() -> page(r, R.id.tv_book).startsWith("　　江南古镇：本期旅行家的正文第一段。")));
		assertEquals("江南古镇", page(r, R.id.spline));
		assertTrue(AppRun.waitFor(() -> loaded((ImageView) current(r).findViewById(R.id.iv_bookimage))));
		// A swipe from x 600 to x 100 moves forward one page, and from 100 to 600 moves back one
		// page.
		swipe(r, 600, 100);
		assertEquals("4/8", text(r, R.id.tool_bar_current_page));
		swipe(r, 100, 600);
		assertEquals("3/8", text(r, R.id.tool_bar_current_page));
		// Seven forward swipes from page 3 would reach 10, but the counter stops at 8/8.
		for (int i = 0; i < 7; i++) {
			swipe(r, 600, 100);
		}
		assertEquals("8/8", text(r, R.id.tool_bar_current_page));
		r.findViewById(R.id.toolbar_iv_menu).performClick();
		Intent menu = shadowOf(r).getNextStartedActivity();
		assertEquals(QKFLML_Activity.class.getName(), menu.getComponent().getClassName());
		// The menu reopens contents with can_read_pages equal to the page total, 8, and finishes
		// the reader.
		assertEquals(8, menu.getIntExtra("can_read_pages", 0));
		assertTrue(r.isFinishing());
	}

	@Test
	public void readGateStopsAtPreview() throws Exception {
		user(null, null);
		QKJS_Activity a = qkjs("1001");
		a.findViewById(R.id.qkjs_read_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// For an anonymous user, issue 1001 gives the not-login message with limit 3 and a login
		// button. The negative button still opens the reader.
		assertEquals(a.getString(R.string.read_control_not_login, "3"), shadowOf(d).getMessage().toString());
		assertEquals("登录", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		QKSY_Activity sy = AppRun.next(a);
		assertTrue(AppRun.waitFor(() -> sy.findViewById(R.id.iv_qkfm).isClickable()));
		sy.findViewById(R.id.iv_qkfm).performClick();
		QKFLML_Activity ml = AppRun.next(sy);
		assertTrue(AppRun.waitFor(() -> ((ListView) ml.findViewById(R.id.lv_qkflml_list)).getAdapter().getCount() == 5));
		// Entry 0 opens at 2/8. Two forward swipes reach only 3/8, because page 3 is the limit.
		Read_Activity_With_Text r = tapEntry(ml, 0);
		assertEquals("2/8", text(r, R.id.tool_bar_current_page));
		swipe(r, 600, 100);
		swipe(r, 600, 100);
		assertEquals("3/8", text(r, R.id.tool_bar_current_page));

		// A logged-in user without a purchase gets the not-buy message with the same limit 3 and a
		// buy button.
		user("visitor", "visitor123");
		QKJS_Activity v = qkjs("1001");
		v.findViewById(R.id.qkjs_read_btn).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(v.getString(R.string.read_control_not_buy, "3"), shadowOf(d).getMessage().toString());
		assertEquals("购买", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void readLimitAcrossContentsAndReader() throws Exception {
		user(null, null);
		bookbkInfo book = HttpApi.getbkInfoByID_new("1001");
		SpaceApplication.cache_book_info = book;
		// Contents is built directly with can_read_pages 3, the limit that applies to this issue.
		QKFLML_Activity ml = Robolectric.buildActivity(QKFLML_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				QKFLML_Activity.class).putExtra("listid", "1001").putExtra("bkdz", "201212").putExtra("title", "时尚生活")
				.putExtra("qishu", "201212").putExtra("bookbkinfo", book).putExtra("can_read_pages", 3)).setup().get();
		AppRun.waitFor(() -> ((ListView) ml.findViewById(R.id.lv_qkflml_list)).getAdapter().getCount() == 5);
		Read_Activity_With_Text r = tapEntry(ml, 4); // 城市咖啡馆, page 7
		// Entry 4 points past the limit, yet the reader opens on 3/8, and a forward swipe stays
		// there.
		assertEquals("3/8", text(r, R.id.tool_bar_current_page));
		swipe(r, 600, 100);
		assertEquals("3/8", text(r, R.id.tool_bar_current_page));
		r.findViewById(R.id.toolbar_iv_menu).performClick();
		QKFLML_Activity again = AppRun.next(r);
		AppRun.waitFor(() -> ((ListView) again.findViewById(R.id.lv_qkflml_list)).getAdapter().getCount() == 5);
		// The limit survives the round trip from reader to contents: the reader started from entry
		// 3 receives the page extra "3".
		assertEquals("3", tapEntry(again, 3).getIntent().getStringExtra("page"));
	}

	@Test
	public void pdfPartRanges() {
		// pagelist "1,5" with 8 pages puts part 1 at pages 1 to 4 and part 2 at pages 5 to 8, and
		// page 9 gives part -1. The padding is the page minus its part's first page: 4 − 1 = 3 and
		// 8 − 5 = 3. Page 9 gives 0.
		bookbkInfo b = new bookbkInfo();
		b.pagelist = "1,5";
		b.pages = 8;
		assertEquals("1 1 2 2 -1", b.pdfIndexForPageIndex(1) + " " + b.pdfIndexForPageIndex(4) + " " + b.pdfIndexForPageIndex(5) + " "
				+ b.pdfIndexForPageIndex(8) + " " + b.pdfIndexForPageIndex(9));
		assertEquals("0 3 0 3 0", b.pdfPaddingForPageIndex(1) + " " + b.pdfPaddingForPageIndex(4) + " " + b.pdfPaddingForPageIndex(5) + " "
				+ b.pdfPaddingForPageIndex(8) + " " + b.pdfPaddingForPageIndex(9));
	}

	@Test
	public void bigPictureAndText() throws Exception {
		user(null, null);
		Read_Activity_With_Text r = reader("1010", "3");
		// Two clicks in a row act as the double tap that opens the picture view.
		doubleTap(current(r).findViewById(R.id.iv_bookimage));
		ReadBigPicActivity2 big = AppRun.next(r);
		String html = shadowOf((WebView) big.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// Splitting on "<img" and subtracting one counts the tags: one per picture of the issue,
		// 24 in all.
		assertEquals(24, html.split("<img").length - 1);
		assertTrue(html.contains("http://www.mag-reader.example/lxj/books/201305/pic6/pic_24.jpg"));

		// Clears the stored text size and the static mypage, so earlier tests cannot change the
		// starting size of 20 checked below.
		SpaceApplication.bookan_pref.edit().remove("textsize").commit();
		SpaceApplication.mypage = 0;
		bookbklistInfo info = HttpApi.getInfoBylistid("1001");
		ABook book = Robolectric.buildActivity(ABook.class, new Intent(RuntimeEnvironment.getApplication(), ABook.class)
				.putExtra("listid", "1001").putExtra("bkdz", "201212").putExtra("title", "时尚生活").putExtra("qishu", "201212")
				.putExtra("book_info", info)).setup().get();
		BookLayout spread = spread(book);
		assertTrue(AppRun.waitFor(() -> spread.getChildCount() > 0));
		doubleTap(spread.getChildAt(0)); // the cover page, picture 2, which has text
		ReadBigPicActivity2 big2 = AppRun.next(book);
		View readText = big2.findViewById(R.id.btn_readtext);
		assertEquals(View.VISIBLE, readText.getVisibility());
		readText.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView content = (TextView) d.findViewById(R.id.tv_content);
		assertTrue(AppRun.waitFor(() -> content.getText().toString().contains("时尚生活2012年第12期与您见面。")));
		assertEquals("卷首语", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		// The text starts at size 20, and size_big raises it by 4 to 24. The new size still holds
		// after the dialog is closed and the text is opened again.
		assertEquals(20f, content.getTextSize(), 0.01f);
		d.findViewById(R.id.size_big).performClick();
		assertEquals(24f, content.getTextSize(), 0.01f);
		d.findViewById(R.id.ll_cancel_textread).performClick();
		readText.performClick();
		assertEquals(24f, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getTextSize(), 0.01f);
	}

	@Test
	public void pdfPageOpensPdfPart() throws Exception {
		user(null, null);
		Read_Activity_With_Text r = reader("1008", "3");
		// On this issue the double tap starts MuPDFActivity instead of the picture view. The
		// intent carries the part's file and an offset of 1 within that part for page 3.
		doubleTap(current(r).findViewById(R.id.iv_bookimage));
		Intent pdf = shadowOf(r).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("http://www.mag-reader.example/cjgc/books/201305/pic2.PDF", pdf.getStringExtra("bookurl"));
		assertEquals(1, pdf.getIntExtra("pdf_page_offset", -1));
	}

	@Test
	public void singleImageReader() throws Exception {
		SpaceApplication.cache_book_info = HttpApi.getbkInfoByID_new("1001");
		Read_Activity ra = Robolectric.buildActivity(Read_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				Read_Activity.class).putExtra("listid", "1001").putExtra("bkdz", "201212").putExtra("bkpath", "sssh").putExtra("page", "3")
				.putExtra("pages", 8).putExtra("py", 2).putExtra("title", "时尚生活").putExtra("qishu", "201212").putExtra("can_read_pages", 3))
				.setup().get();
		ImageView image = (ImageView) ra.findViewById(R.id.iv_bookimage);
		// Page extra "3" with py 2 shows as 6/8. One swipe each way moves to 7/8 and back.
		assertEquals("6/8", text(ra, R.id.tool_bar_current_page));
		assertTrue(AppRun.waitFor(() -> loaded(image)));
		swipe(image, 600, 100);
		assertEquals("7/8", text(ra, R.id.tool_bar_current_page));
		swipe(image, 100, 600);
		assertEquals("6/8", text(ra, R.id.tool_bar_current_page));
		ra.findViewById(R.id.toolbar_iv_menu).performClick();
		Intent menu = shadowOf(ra).getNextStartedActivity();
		assertEquals(QKFLML_Activity.class.getName(), menu.getComponent().getClassName());
		// can_read_pages 3 is passed on unchanged to the contents screen.
		assertEquals(3, menu.getIntExtra("can_read_pages", 0));
	}

	/** Forgets any login; with a name, logs in as Login_Activity does. */
	public static void user(String name, String pwd) throws Exception {
		// Both static login holders are cleared first, so with a null name the test runs
		// anonymous.
		HttpApi.user = null;
		SpaceApplication.cache_user = null;
		if (name != null) {
			SpaceApplication.cache_user = HttpApi.getValidateByAll(HttpApi.Mcode, name, pwd);
		}
	}

	/** Issue details opened as the shelves open them, once its permissions and book have arrived. */
	public static QKJS_Activity qkjs(String listid) throws Exception {
		QKJS_Activity a = Robolectric.buildActivity(QKJS_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				QKJS_Activity.class).putExtra("book_info", HttpApi.getInfoBylistid(listid))).setup().get();
		// Reads private fields: can_download moving off -1 and a set current_reading_book_info
		// together show that the screen has finished loading.
		assertTrue(AppRun.waitFor(() -> (Integer) field(a, "can_download") != -1 && field(a, "current_reading_book_info") != null));
		return a;
	}

	/** The reader as QKFLML starts it for an entry at page. */
	static Read_Activity_With_Text reader(String listid, String page) throws Exception {
		bookbkInfo book = HttpApi.getbkInfoByID_new(listid);
		SpaceApplication.cache_book_info = book;
		return Robolectric.buildActivity(Read_Activity_With_Text.class, new Intent(RuntimeEnvironment.getApplication(),
				Read_Activity_With_Text.class).putExtra("listid", listid).putExtra("bkdz", "201305").putExtra("bkpath", book.bkpath)
				.putExtra("pages", book.pages).putExtra("py", book.py).putExtra("page", page).putExtra("title", "")
				.putExtra("qishu", "201305").putExtra("can_read_pages", 0).putExtra("current_reading_book_info", book)).setup().get();
	}

	static Read_Activity_With_Text tapEntry(QKFLML_Activity ml, int position) {
		ListView contents = (ListView) ml.findViewById(R.id.lv_qkflml_list);
		contents.performItemClick(contents.getAdapter().getView(position, null, contents), position, 0);
		return AppRun.next(ml);
	}

	public static Object field(Object o, String name) {
		try {
			// getDeclaredField searches only the object's own class, not its superclasses. A
			// missing field becomes an IllegalStateException.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View current(Read_Activity_With_Text r) {
		return ((ViewFlipper) r.findViewById(R.id.flipper)).getCurrentView();
	}

	static String page(Read_Activity_With_Text r, int id) {
		return ((TextView) current(r).findViewById(id)).getText().toString();
	}

	static HorizontalListView covers(ListView years, int row) {
		// getView with a null convertView builds a new row on every call. The strip inside it is
		// read or clicked directly, without layout.
		return (HorizontalListView) years.getAdapter().getView(row, null, years).findViewById(R.id.gallery1);
	}

	static String rowText(ListView years, int row) {
		// Joins the year label with the tv_qishu text of every cover in that year's strip, one
		// space before each.
		View v = years.getAdapter().getView(row, null, years);
		StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.tv_year)).getText());
		AdapterView<?> g = (AdapterView<?>) v.findViewById(R.id.gallery1);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			s.append(' ').append(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.tv_qishu)).getText());
		}
		return s.toString();
	}

	static String rowTitle(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	/** True once the view shows a picture from the stand-in host (they are 90 x 124). */
	static boolean loaded(ImageView v) {
		// Only the bitmap's width is compared, not its height.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 90;
	}

	public static BookLayout spread(Activity book) {
		ViewGroup content = (ViewGroup) book.findViewById(R.id.content_view);
		// Returns the first BookLayout among content_view's direct children.
		for (int i = 0;; i++) {
			if (content.getChildAt(i) instanceof BookLayout) {
				return (BookLayout) content.getChildAt(i);
			}
		}
	}

	public static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, such as starting the next
		// activity, before the caller continues.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	public static void doubleTap(View v) {
		v.performClick();
		v.performClick();
	}

	/** A quick horizontal swipe from x to x, as the finger would send it. */
	static void swipe(Object target, float from, float to) {
		// Sends DOWN, MOVE and UP 10 ms apart at y 300, with the MOVE halfway. For example, 600 to
		// 100 sends x 600, 350 and 100.
		long t = SystemClock.uptimeMillis();
		float[] xs = { from, (from + to) / 2, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 300, 0);
			// An activity gets the events through its own dispatchTouchEvent, as it would from the
			// window; a view is targeted directly.
			if (target instanceof Activity) {
				((Activity) target).dispatchTouchEvent(e);
			} else {
				((View) target).dispatchTouchEvent(e);
			}
		}
	}

	@Test
	public void singleImageReaderStopsAtTheFirstPage() {
		Read_Activity ra = Robolectric.buildActivity(Read_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				Read_Activity.class).putExtra("bkdz", "201212").putExtra("bkpath", "sssh").putExtra("page", "0").putExtra("pages", 8))
				.setup().get();
		View image = ra.findViewById(R.id.iv_bookimage);
		// Page extra "0" shows as 1/8, and two backward swipes cannot move below it.
		assertEquals("1/8", text(ra, R.id.tool_bar_current_page));
		swipe(image, 100, 600);
		swipe(image, 100, 600);
		assertEquals("1/8", text(ra, R.id.tool_bar_current_page));
	}

	@Test
	public void undatedIssueKeptAsFavouriteAndReadingRecordWithTheRealMonth() throws Exception {
		user(null, null);
		bookbklistInfo info = HttpApi.getInfoBylistid("1010");
		// Clearing updatedate checks that favouriting and reading still work on an issue without a
		// date.
		info.updatedate = null;
		QKJS_Activity a = Robolectric.buildActivity(QKJS_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				QKJS_Activity.class).putExtra("book_info", info)).setup().get();
		a.findViewById(R.id.qkjs_star).performClick();
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.qkjs_read_btn).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		QKSY_Activity sy = AppRun.next(a);
		assertTrue(AppRun.waitFor(() -> sy.findViewById(R.id.iv_qkfm).isClickable()));
		GregorianCalendar c = new GregorianCalendar();
		// Calendar.MONTH is zero-based, hence the +1. The parts are joined with - and no zero
		// padding, in the same form the record's insertdate must have.
		String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		BookInfoDTO read = new BookInfoDAO().getAllBookList(sy).get(0);
		assertEquals(today, read.getData(new String[] { "insertdate" }, null).getAsString("insertdate"));
	}
}
