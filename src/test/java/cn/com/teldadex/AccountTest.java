package cn.com.teldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.db.DBAdapter;
import cn.com.teldadex.db.TodayUpdateBookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.pojo.bookbklistInfo;

import com.common.download.activities.DownloadListActivity;
import com.google.gson.JsonObject;
import com.raldavan.kind2_7.R;

import payment.PaymentStandIn;

/** Home, buying, settings, login and registration, and Register's field checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Logs in through the app's own service call, as Login_Activity does. */
	private static User login(String name, String pwd) throws Exception {
		// Starting the service first sets the proxy properties the call goes through; the returned
		// user is stored in SpaceApplication.cache_user, which the screens built afterwards
		// display.
		AppRun.service();
		AppRun.grantPermissions();
		HttpApi.user = null;
		return SpaceApplication.cache_user = HttpApi.getValidateByAll(HttpApi.Mcode, name, pwd);
	}

	/** Taps the view and returns the class of the screen the activity then asked for. */
	private static String tap(Activity a, int id) {
		// getNextStartedActivity consumes the intent, and a tap that started nothing makes
		// getComponent fail with NullPointerException.
		a.findViewById(id).performClick();
		return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String toastAfter(int id, Activity a) {
		// Counting first keeps an earlier toast from passing; if none comes within 10 s, the
		// latest older text is returned and the caller's assertion fails.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void fill(Activity a, String... v) {
		// Fills username, password, confirmation and email from the first four values; any further
		// value, such as the expected toast in the field-check cases, is ignored.
		int[] ids = { R.id.usernameedit, R.id.passwordedit, R.id.password2edit, R.id.emailedit };
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(v[i]);
	}

	@After
	public void settle() {
		// Without this, a late task result could show a toast or dialog during the following test.
		AppRun.settle();
	}

	@Test
	public void homeShowsTheUserOpensItsEntriesAndLogsOut() throws Exception {
		login("reader", "reader123");
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		// texts gathers only visible, non-empty text views, so hidden labels do not count.
		assertTrue(AppRun.texts(home).contains("reader"));
		assertTrue(AppRun.texts(home).contains("reader@mag-reader.example"));
		assertEquals(LatestReading_Activity.class.getName(), tap(home, R.id.rl_home_latest_reading));
		assertEquals(Favourite_Activity.class.getName(), tap(home, R.id.rl_home_collection));
		assertEquals(DownloadListActivity.class.getName(), tap(home, R.id.rl_home_download));
		assertEquals(Buy_Activity.class.getName(), tap(home, R.id.home_buy_read_service_tag));

		// Storing credentials first lets the logout check show both being blanked to "" rather
		// than merely absent.
		SharedPreferences settings = home.getSharedPreferences("settings", Context.MODE_PRIVATE);
		settings.edit().putString("userName", "reader").putString("password", "reader123").commit();
		assertEquals(Login_Activity.class.getName(), tap(home, R.id.setting_exit_login_tag));
		assertEquals(home.getString(R.string.setting_exit_login_done), ShadowToast.getTextOfLatestToast());
		assertNull(SpaceApplication.cache_user);
		assertNull(HttpApi.user);
		assertEquals("", settings.getString("userName", null));
		assertEquals("", settings.getString("password", null));

		// Once logged out, buying opens no screen but a dialog asking for login, whose positive
		// button leads to Login_Activity.
		home.findViewById(R.id.home_buy_read_service_tag).performClick();
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.buy_login_msg), Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's handling is posted, so the main looper must run before the started activity
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Login_Activity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyShowsThePricesAndOrdersUnpaid() throws Exception {
		login("visitor", "visitor123");
		PaymentStandIn.setAnswerPaid(false);
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		home.findViewById(R.id.home_buy_read_service_tag).performClick();
		Buy_Activity buy = AppRun.next(home);
		TextView month = (TextView) buy.findViewById(R.id.buy_month_price);
		// Prices arrive from a background request; waiting on the month text avoids reading the
		// labels while they are still empty.
		assertTrue(AppRun.waitFor(() -> month.length() > 0));
		assertEquals("包月：12元", month.getText().toString());
		assertEquals("包年：120元", ((TextView) buy.findViewById(R.id.buy_year_price)).getText().toString());

		// Counting the service's orders first lets get(before) pick exactly the order this click
		// placed.
		int before = AppRun.service().orders().size();
		String toast = toastAfter(R.id.btn_buy_by_year, buy);
		List<JsonObject> orders = AppRun.service().orders();
		assertEquals(before + 1, orders.size());
		JsonObject order = orders.get(before);
		String orderNo = order.get("orderNo").getAsString();
		assertEquals("visitor", order.get("Username").getAsString());
		assertEquals("year", order.get("orderType").getAsString());
		assertEquals("120", order.get("totalFee").getAsString());
		assertEquals(orderNo, PaymentStandIn.orders.get(PaymentStandIn.orders.size() - 1));
		assertEquals("包年订单" + orderNo + "未完成支付", toast);
	}

	@Test
	public void settingsShowIdLineUpdateAndClearCache() throws Exception {
		// No login here: a bare User with only an Mcode is enough for the ID line.
		AppRun.service();
		AppRun.grantPermissions();
		User user = new User();
		user.Mcode = "mcode-42";
		SpaceApplication.cache_user = user;
		Setting_Activity setting = Robolectric.buildActivity(Setting_Activity.class).setup().get();
		assertEquals("mcode-42", ((TextView) setting.findViewById(R.id.setting_id_value)).getText().toString());
		assertEquals("2.7@" + setting.getPackageName(), ((TextView) setting.findViewById(R.id.setting_version_value)).getText().toString());

		SharedPreferences pref = setting.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Each network choice is saved under nettype and switches HttpApi.BOOKANURL at once:
		// liantong gives 3 and URL_LT, auto gives 1 and URL_DX.
		setting.findViewById(R.id.setting_network_iv_liantong).performClick();
		assertEquals(3, pref.getInt("nettype", 0));
		assertEquals(HttpApi.URL_LT, HttpApi.BOOKANURL);
		setting.findViewById(R.id.setting_network_iv_auto).performClick();
		assertEquals(1, pref.getInt("nettype", 0));
		assertEquals(HttpApi.URL_DX, HttpApi.BOOKANURL);

		setting.findViewById(R.id.setting_check_update_tag).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("发现新版本9.9"));
		HttpApi.versionName = "9.9@" + setting.getPackageName();
		assertEquals("已经是最新版本", toastAfter(R.id.setting_check_update_tag, setting));

		// One row goes into each daily table and into Favourite_Book, and each static list gets an
		// entry, so clearing the cache must empty the daily tables and the lists but keep the
		// favourite.
		DBAdapter db = new DBAdapter(setting);
		db.open();
		String[] daily = { "Today_Update_Book", "Rank_List_Book", "Hot_List_Book", "List_Book_By_Sort", "Outdate_Book_List" };
		TodayUpdateBookInfoDTO row = new TodayUpdateBookInfoDTO();
		row.setListid("1001");
		for (String table : daily)
			db.insert(table, row, null);
		db.insert("Favourite_Book", row, null);
		SpaceApplication.tjbklistinfos.add(new bookbklistInfo());
		SpaceApplication.cache_hot_list.add(new bookbklistInfo());
		SpaceApplication.cache_rank_list.add(new bookbklistInfo());
		SpaceApplication.cache_book_all_state.add(new bookAllStats());
		assertEquals(setting.getString(R.string.setting_clear_cache_done), toastAfter(R.id.setting_clear_cache_tag, setting));
		for (String table : daily)
			try (android.database.Cursor c = db.queryAll(table)) { // closed: Login's StrictMode kills the JVM on a leaked cursor
				assertEquals(table, 0, c.getCount());
			}
		try (android.database.Cursor c = db.queryAll("Favourite_Book")) {
			assertEquals(1, c.getCount());
		}
		assertTrue(SpaceApplication.tjbklistinfos.isEmpty() && SpaceApplication.cache_hot_list.isEmpty()
				&& SpaceApplication.cache_rank_list.isEmpty() && SpaceApplication.cache_book_all_state.isEmpty());
	}

	@Test
	public void loginPrefillsRefusesWrongAndAcceptsValid() throws Exception {
		AppRun.service();
		AppRun.grantPermissions();
		// Both user fields are cleared so that the later IsValid checks see only this screen's
		// logins.
		HttpApi.user = null;
		SpaceApplication.cache_user = null;
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// A saved wrong password shows the prefilling first and then a refused login.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("userName", "reader").putString("password", "wrong")
				.commit();
		// Emptied so that finding them set afterwards shows that they came from the service.
		SpaceApplication.setPrefValue(StringConstants.today_system_notice_message, "");
		SpaceApplication.setPrefValue(StringConstants.logo_top_logo, "");
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
		assertEquals("reader", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals("wrong", pwd.getText().toString());

		assertEquals("用户名或密码错误，请确认", toastAfter(R.id.btn_login, login));
		// A refused login still caches a user, marked invalid, and the screen stays open.
		assertFalse(SpaceApplication.cache_user.IsValid);
		assertFalse(login.isFinishing());

		pwd.setText("reader123");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRun.waitFor(() -> login.isFinishing()));
		assertTrue(SpaceApplication.cache_user.IsValid);
		assertEquals("reader", SpaceApplication.cache_user.Username);
		assertFalse("the password crossed the network in clear", AppRun.service().cleartextCalls().contains("getValidateByAll"));
		assertFalse("the password is kept in clear",
				app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("password", "").contains("reader123"));
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
		assertEquals("reader123", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
		assertEquals("欢迎使用刊物阅读器，五月新刊已上架。", SpaceApplication.getPrefValue(StringConstants.today_system_notice_message));
		assertEquals("http://img.mag-reader.example/logo/top.png", SpaceApplication.getPrefValue(StringConstants.logo_top_logo));
		assertEquals(Register_Activity.class.getName(), tap(login, R.id.btn_register));
	}

	@Test
	public void registerRefusesATakenNameThenRegistersAUserWhoCanLogIn() throws Exception {
		AppRun.service();
		AppRun.grantPermissions();
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		Register_Activity reg = AppRun.next(login);
		fill(reg, "reader", "pw1234", "pw1234", "new@mag-reader.example");
		assertEquals("用户名不可用", toastAfter(R.id.btn_reg, reg));
		assertFalse(reg.isFinishing());

		String name = "u" + System.nanoTime();
		fill(reg, name, "pw1234", "pw1234", "new@mag-reader.example");
		assertEquals("注册成功", toastAfter(R.id.btn_reg, reg));
		assertTrue(reg.isFinishing());
		assertFalse("the new password crossed the network in clear", AppRun.service().cleartextCalls().contains("regUser1"));

		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_pwd)).setText("pw1234");
		// The login screen is still alive beneath Register; clearing cache_user makes the asserts
		// see only this login's result.
		SpaceApplication.cache_user = null;
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRun.waitFor(() -> login.isFinishing()));
		assertEquals(name, SpaceApplication.cache_user.Username);
		assertTrue(SpaceApplication.cache_user.IsValid);
	}

	@Test
	public void registerChecksItsFieldsInOrderBeforeAnyRequest() {
		Register_Activity reg = Robolectric.buildActivity(Register_Activity.class).setup().get();
		// Each case is username, password, confirmation, email and expected toast; each case
		// passes the checks before its own and fails at the next one, so the order of the checks
		// is fixed.
		String[][] cases = { { "", "", "x", "", "用户名不能为空" }, { "n", "", "x", "", "密码不能为空" }, { "n", "p", "q", "", "两次密码输入不相同" },
				{ "n", "p", "p", "", "邮箱地址不能为空" } };
		for (String[] c : cases) {
			fill(reg, c);
			reg.findViewById(R.id.btn_reg).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No dialog of any kind appeared, which the test takes to mean that no request started.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginAndRegisterWorkWhenTheDeviceIdIsRefusedAndNoMacIsKnown() {
		AppRun.service();
		AppRun.grantPermissions();
		ActivityController<Login_Activity> c = Robolectric.buildActivity(Login_Activity.class);
		// Applied to the created but not yet set-up activity, so its onCreate already sees a
		// refused device ID and no MAC.
		noIds(c.get());
		Login_Activity login = c.setup().get();
		login.findViewById(R.id.btn_register).performClick();
		Register_Activity reg = AppRun.next(login);
		noIds(reg);
		fill(reg, "u" + System.nanoTime(), "pw1234", "pw1234", "new@mag-reader.example");
		assertEquals("注册成功", toastAfter(R.id.btn_reg, reg));
	}

	/** As on a current platform: the device ID refused; and no Wi-Fi MAC address. */
	static void noIds(Activity a) {
		// The shadow then refuses reads that require READ_PHONE_STATE, and the current Wi-Fi
		// connection reports a null MAC.
		Shadows.shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Shadows.shadowOf(((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
	}

	@Test
	public void settingsSayAnUpdateCheckThatCannotReachTheServiceFailed() throws Exception {
		AppRun.service();
		AppRun.grantPermissions();
		Setting_Activity setting = Robolectric.buildActivity(Setting_Activity.class).setup().get();
		// Points the proxies at a closed port so the update check cannot connect; finally restores
		// them even when the assertion fails, so later tests stay connected.
		AppRun.serviceDown();
		try {
			assertEquals("没有检测最新版本", toastAfter(R.id.setting_check_update_tag, setting));
		} finally {
			AppRun.serviceUp();
		}
	}
}
