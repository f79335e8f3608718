/*
 * Drives the app's start and navigation screens under Robolectric and checks what each screen
 * shows and which activity it starts. The splash creates an anonymous user, stores the notice and
 * logo URLs, then hands over to XKTJ_Activity. XKTJ's gallery opens an issue for each cover. The
 * static user and recommendation caches are reset before every test, so each test starts
 * anonymous. Helpers pop the next started intent, so every check sees only the intent from the
 * click just made.
 */
package cn.com.teldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.db.TodayUpdateBookInfoDAO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.bookbklistInfo;

import com.raldavan.kind2_7.R;

/** The start, today's recommendations and the bars; the double-back window and XKTJ's cover index. */
@RunWith(RobolectricTestRunner.class)
public class StartAndBarsTest {
	/**
	 * Marker for bars(): the press must finish the screen and start nothing. Activity.class is
	 * never a real bar target, so it cannot clash with an expected class.
	 */
	private static final Class<?> FIN = Activity.class;

	@After
	public void settle() {
		AppRun.settle();
	}

	@Before
	public void anonymous() {
		// These fields are static, so they outlive any one activity; clearing them makes the
		// splash build a fresh anonymous user and XKTJ reload its covers.
		AppRun.service();
		AppRun.grantPermissions();
		HttpApi.user = null;
		SpaceApplication.cache_user = null;
		SpaceApplication.cache_book_bklist_info = null;
		SpaceApplication.tjbklistinfos = new ArrayList<bookbklistInfo>();
	}

	@Test
	public void splashMakesAnonymousUserFetchesNoticeAndLogosThenOpensXktj() throws Exception {
		XKTJ_Activity xktj = splash();
		// With no login the splash still makes a user: not valid, but carrying the device code
		// from HttpApi.
		assertFalse(SpaceApplication.cache_user.IsValid);
		assertEquals(HttpApi.Mcode, SpaceApplication.cache_user.Mcode);
		assertEquals("欢迎使用刊物阅读器，五月新刊已上架。", SpaceApplication.getPrefValue(StringConstants.today_system_notice_message));
		String[] keys = { StringConstants.logo_top_logo, StringConstants.logo_org_logo, StringConstants.logo_org_logo_bg,
				StringConstants.logo_loading_img, StringConstants.logo_mag_logo };
		String[] files = { "top", "org", "org_bg", "loading", "mag" };
		// keys[i] pairs with files[i], so each logo preference must hold the URL ending in its own
		// file name.
		for (int i = 0; i < keys.length; i++) {
			assertEquals("http://img.mag-reader.example/logo/" + files[i] + ".png", SpaceApplication.getPrefValue(keys[i]));
		}
		assertEquals(XKTJ_Activity.class, xktj.getClass());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Second run with the service unreachable: the splash must still finish and open XKTJ,
		// with a failure toast. The finally restores the service even when an assertion fails, so
		// later tests are not affected.
		AppRun.serviceDown();
		try {
			final Activity down = Robolectric.buildActivity(Splash_Activity.class).setup().get();
			assertTrue(AppRun.waitFor(() -> down.isFinishing()));
			assertTrue(ShadowToast.showedToast("连接网络失败"));
			assertEquals(XKTJ_Activity.class, AppRun.next(down).getClass());
		} finally {
			AppRun.serviceUp();
		}
	}

	@Test
	public void xktjShowsTodaysCoversCountsAndNoticeAndOpensIssuesAndShelf() throws Exception {
		XKTJ_Activity xktj = splash();
		Gallery gallery = gallery(xktj);
		assertEquals("5", text(xktj, R.id.toolbar_tv_kind_count));
		assertEquals("10", text(xktj, R.id.toolbar_tv_book_count));
		assertEquals("欢迎使用刊物阅读器，五月新刊已上架。", text(xktj, R.id.tv_notice));
		// Positions wrap over the ten covers: 53 % 10 = 3, the fourth cover, whose issue is 1010.
		gallery.performItemClick(null, 53, 53);
		assertEquals("1010", issue(xktj));

		xktj.findViewById(R.id.jrxk).performClick();
		FlymPad_Activity shelf = AppRun.next(xktj);
		assertEquals("今日新刊", text(shelf, R.id.toolbar_tv_kind));
		assertEquals("5", text(shelf, R.id.toolbar_tv_kind_count));
		assertEquals("10", text(shelf, R.id.toolbar_tv_book_count));
		assertEquals(4, ((ListView) shelf.findViewById(R.id.lv_flym_list)).getAdapter().getCount());
		// The home button opens the same issue as cover 0; position 50 below also gives 1003.
		xktj.findViewById(R.id.enter_home).performClick();
		assertEquals("1003", issue(xktj));

		// Later visits, with the service out of reach: from memory, then from today's database rows.
		final TodayUpdateBookInfoDAO dao = new TodayUpdateBookInfoDAO();
		// Wait until all ten of today's rows are written, because the second offline visit reads
		// only the database.
		assertTrue(AppRun.waitFor(() -> dao.getAllBookList(RuntimeEnvironment.getApplication()).size() == 10));
		AppRun.serviceDown();
		try {
			XKTJ_Activity again = Robolectric.buildActivity(XKTJ_Activity.class).setup().get();
			gallery(again).performItemClick(null, 50, 50);
			assertEquals("1003", issue(again));
			// Emptying the in-memory list forces this visit to rebuild the covers from today's
			// database rows.
			SpaceApplication.tjbklistinfos = new ArrayList<bookbklistInfo>();
			again = Robolectric.buildActivity(XKTJ_Activity.class).setup().get();
			gallery(again).performItemClick(null, 53, 53);
			assertEquals("1010", issue(again));
			// No toast appears offline, because neither visit needed the service.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			AppRun.serviceUp();
		}
	}

	@Test
	public void doubleBackExitsOnlyWithinThreeSecondsEveryWindow() throws Exception {
		XKTJ_Activity xktj = Robolectric.buildActivity(XKTJ_Activity.class).setup().get();
		// Each press comes more than 3 s after the last, so each opens a new window and none exits.
		for (int window = 0; window < 3; window++) {
			// 3200 ms is longer than the 3 s window, so each press starts a new window. The loop
			// makes this test take about ten seconds.
			Thread.sleep(3200);
			// Reset so the assertion sees the toast from this press, not one left by an earlier
			// press.
			ShadowToast.reset();
			assertFalse(back(xktj));
			assertEquals("点击两次退出", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(xktj.isFinishing());
		// This press comes within 3 s of the previous one, so it asks the process to exit.
		assertTrue(back(xktj) && xktj.isFinishing());
	}

	@Test
	public void xktjCoverIndexIsPositionModuloTen() {
		// The first XKTJ fills tjbklistinfos with today's full list, from which three entries are
		// taken.
		gallery(Robolectric.buildActivity(XKTJ_Activity.class).setup().get());
		ArrayList<bookbklistInfo> three = new ArrayList<bookbklistInfo>(SpaceApplication.tjbklistinfos.subList(0, 3));
		// Blanking the second listid checks that a cover with no listid opens nothing.
		three.get(1).listid = "";
		SpaceApplication.tjbklistinfos = three;
		XKTJ_Activity xktj = Robolectric.buildActivity(XKTJ_Activity.class).setup().get();
		Gallery gallery = gallery(xktj);
		// With three entries the index is still the position modulo ten: 72 gives 2 and 60 gives
		// 0.
		gallery.performItemClick(null, 72, 72);
		assertEquals(three.get(2).listid, issue(xktj));
		gallery.performItemClick(null, 60, 60);
		assertEquals(three.get(0).listid, issue(xktj));
		// 55 gives index 5, past the three entries, and 51 gives the blank entry. Because issue()
		// already popped the earlier intents, the null below proves neither click started
		// anything.
		gallery.performItemClick(null, 55, 55);
		gallery.performItemClick(null, 51, 51);
		assertNull(shadowOf(xktj).getNextStartedActivity());
	}

	@Test
	public void barsOpenWhatEachScreenNames() {
		// Building XKTJ first fills cache_book_bklist_info, whose listid the QKJS targets must
		// carry.
		gallery(Robolectric.buildActivity(XKTJ_Activity.class).setup().get());
		User user = new User();
		user.Mcode = "m";
		SpaceApplication.cache_user = user;
		String first = SpaceApplication.cache_book_bklist_info.listid;
		Intent flym = new Intent(RuntimeEnvironment.getApplication(), FlymPad_Activity.class).putExtra("sortname", "生活")
				.putExtra("sortid", "1").putExtra("qscnt", "3").putExtra("pzcnt", "1");
		// back, search, setting icons; tabs shouye, fenlei, tuijian, home, setting (null: nothing starts, FIN: finishes)
		bars(first, build(TJPM_Activity.class, null), FIN, Search_Activity.class, Setting_Activity.class, XKTJ_Activity.class,
				FenleiPad_Activity.class, null, Home_Activity.class, Setting_Activity.class);
		// The expected classes follow the order of BAR: back, search, setting, then the five tabs.
		bars(first, build(FenleiPad_Activity.class, null), FIN, Search_Activity.class, Setting_Activity.class, XKTJ_Activity.class,
				null, TJPM_Activity.class, Home_Activity.class, Setting_Activity.class);
		bars(first, build(FlymPad_Activity.class, flym), FenleiPad_Activity.class, Search_Activity.class, Setting_Activity.class,
				XKTJ_Activity.class, FenleiPad_Activity.class, TJPM_Activity.class, Home_Activity.class, Setting_Activity.class);
		bars(first, build(LatestReading_Activity.class, null), FIN, null, Setting_Activity.class, XKTJ_Activity.class,
				QKJS_Activity.class, TJPM_Activity.class, Home_Activity.class, Setting_Activity.class);
		bars(first, build(Home_Activity.class, null), XKTJ_Activity.class, null, Setting_Activity.class, XKTJ_Activity.class,
				QKJS_Activity.class, TJPM_Activity.class, null, Setting_Activity.class);
		bars(first, build(Setting_Activity.class, null), FIN, null, null, XKTJ_Activity.class, QKJS_Activity.class,
				TJPM_Activity.class, Home_Activity.class, null);
		bars(first, build(Favourite_Activity.class, null), FIN, null, null, XKTJ_Activity.class, FenleiPad_Activity.class,
				TJPM_Activity.class, null, Setting_Activity.class);
		Intent qkjs = new Intent(RuntimeEnvironment.getApplication(), QKJS_Activity.class).putExtra("book_info",
				SpaceApplication.cache_book_bklist_info);
		bars(first, build(QKJS_Activity.class, qkjs), FIN, Search_Activity.class, Setting_Activity.class, XKTJ_Activity.class,
				null, TJPM_Activity.class, Home_Activity.class, Setting_Activity.class);
	}

	/**
	 * Its order fixes the meaning of each position in bars()'s next array.
	 */
	private static final int[] BAR = { R.id.toolbar_iv_back, R.id.toolbar_iv_search, R.id.toolbar_iv_setting, R.id.daohang_shouye,
			R.id.daohang_fenlei, R.id.daohang_tuijian, R.id.daohang_home, R.id.daohang_setting };

	/**
	 * Presses every bar view in turn. When a screen lacks a view nothing is clicked, so its
	 * expected entry must be null. getNextStartedActivity pops the intent, so each check sees only
	 * that press's start.
	 */
	private static void bars(String listid, Activity screen, Class<?>... next) {
		for (int i = 0; i < BAR.length; i++) {
			View view = screen.findViewById(BAR[i]);
			if (view != null) {
				view.performClick();
			}
			Intent started = shadowOf(screen).getNextStartedActivity();
			String where = screen.getClass().getSimpleName() + " " + screen.getResources().getResourceEntryName(BAR[i]);
			// FIN is checked by isFinishing, which stays true after the back press. It only ever
			// appears first, so the later checks rest on the started intent alone.
			if (next[i] == FIN) {
				assertTrue(where, screen.isFinishing() && started == null);
			} else {
				assertEquals(where, next[i] == null ? null : next[i].getName(), started == null ? null : started.getComponent().getClassName());
			}
			// Issue screens must also receive the cached issue, matched by its listid.
			if (next[i] == QKJS_Activity.class) {
				assertEquals(where, listid, ((bookbklistInfo) started.getSerializableExtra("book_info")).listid);
			}
		}
	}

	private static Activity build(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static XKTJ_Activity splash() {
		final Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
		// The splash hands over only once it finishes; AppRun.next returns the activity it
		// started.
		assertTrue(AppRun.waitFor(() -> splash.isFinishing()));
		return AppRun.next(splash);
	}

	private static Gallery gallery(Activity xktj) {
		final Gallery gallery = (Gallery) xktj.findViewById(R.id.gallery_flow);
		// Covers arrive after setup, so every use of the gallery waits until it has items.
		assertTrue(AppRun.waitFor(() -> gallery.getCount() > 0));
		return gallery;
	}

	private static String issue(Activity from) {
		// Pops the next started intent; if nothing started, the dereference fails the test with a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(QKJS_Activity.class.getName(), intent.getComponent().getClassName());
		return ((bookbklistInfo) intent.getSerializableExtra("book_info")).listid;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses back; true when the app asked to exit the process (refused here, so the JVM goes on). */
	@SuppressWarnings("removal")
	private static boolean back(Activity activity) {
		// The manager exists only for one press. checkPermission allows everything, so only
		// System.exit is refused, and that refusal becomes the true result.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException();
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Removing the manager lets the rest of the run exit normally.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void splashStartsWhenTheDeviceIdIsRefusedAndNoMacIsKnown() {
		ActivityController<Splash_Activity> c = Robolectric.buildActivity(Splash_Activity.class);
		// The identifiers are refused on the activity before setup, so onCreate already meets
		// them. The anonymous user must still get HttpApi.Mcode.
		AccountTest.noIds(c.get());
		final Activity splash = c.setup().get();
		assertTrue(AppRun.waitFor(() -> splash.isFinishing()));
		assertEquals(XKTJ_Activity.class, AppRun.next(splash).getClass());
		assertEquals(HttpApi.Mcode, SpaceApplication.cache_user.Mcode);
	}
}
