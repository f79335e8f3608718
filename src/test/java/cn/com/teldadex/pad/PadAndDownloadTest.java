package cn.com.teldadex.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.AppRun;
import cn.com.teldadex.Buy_Activity;
import cn.com.teldadex.Login_Activity;
import cn.com.teldadex.QKJS_Activity;
import cn.com.teldadex.ReadTest;
import cn.com.teldadex.db.BookInfoDAO;

import com.common.download.activities.DownloadListActivity;
import com.common.download.services.DownloadService;
import com.raldavan.kind2_7.R;
import com.xiexj.ebook.BookLayout;
import com.xiexj.ebook.SinglePage;

/** Downloading an issue from its details, and the pad reader opened from the logo. */
@RunWith(RobolectricTestRunner.class)
public class PadAndDownloadTest {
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
	public void download() throws Exception {
		ReadTest.user(null, null);
		QKJS_Activity a = ReadTest.qkjs("1005");
		a.findViewById(R.id.qkjs_download_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载期刊需要先登录。", shadowOf(d).getMessage().toString());
		ReadTest.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ReadTest.user("visitor", "visitor123");
		QKJS_Activity paid = ReadTest.qkjs("1008");
		assertEquals(View.VISIBLE, paid.findViewById(R.id.qkjs_download_btn).getVisibility());
		paid.findViewById(R.id.qkjs_download_btn).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有订阅本刊，订阅后才能下载。", shadowOf(d).getMessage().toString());
		ReadTest.press(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Buy_Activity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

		QKJS_Activity free = ReadTest.qkjs("1005");
		free.findViewById(R.id.qkjs_download_btn).performClick();
		assertEquals("已经加入下载队列", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(free).getNextStartedService();
		assertEquals(DownloadService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0)
				.serviceInfo.name);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1005");
		assertTrue(AppRun.waitFor(() -> !DownloadService.states.containsKey("1005")));
		assertEquals(8, dir.list((f, n) -> n.endsWith("_small.jpg")).length);
		DownloadListActivity list = AppRun.next(free);
		ListView rows = (ListView) list.findViewById(R.id.download_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("科学探索 201304 已下载", text(row, R.id.tv_bkmc) + " " + text(row, R.id.tv_qishu) + " " + text(row, R.id.info));

		ReadTest.qkjs("1005").findViewById(R.id.qkjs_download_btn).performClick();
		assertEquals("本期刊已经下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void padReader() throws Exception {
		ReadTest.user(null, null);
		QKJS_Activity q = ReadTest.qkjs("1001");
		q.findViewById(R.id.iv_logourl).performClick();
		ABook b = AppRun.next(q);
		BookLayout spread = ReadTest.spread(b);
		assertTrue(AppRun.waitFor(() -> spread.getChildCount() > 0));
		assertEquals("时尚生活 201212 1/8", ReadTest.text(b, R.id.tv_book_name) + " " + ReadTest.text(b, R.id.tv_book_qishu) + " "
				+ ReadTest.text(b, R.id.tool_bar_current_page));
		assertEquals("1001", new BookInfoDAO().getAllBookList(b).get(0).getListid());

		b.findViewById(R.id.toolbar_iv_menu).performClick();
		NavigationBar nav = (NavigationBar) b.findViewById(R.id.read_book_contents);
		assertEquals(View.VISIBLE, nav.findViewById(R.id.navContent).getVisibility());
		ListView contents = (ListView) nav.findViewById(R.id.list);
		assertEquals(4, contents.getAdapter().getCount());
		contents.performItemClick(contents.getAdapter().getView(1, null, contents), 1, 0); // 春季穿搭, page 3
		assertEquals("4/8", ReadTest.text(b, R.id.tool_bar_current_page));
		assertEquals(View.GONE, nav.findViewById(R.id.grid).getVisibility());
		nav.findViewById(R.id.radioThumail).performClick();
		assertEquals(View.VISIBLE, nav.findViewById(R.id.grid).getVisibility());

		b.findViewById(R.id.tool_bar_current_page).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("跳转到", shadowOf(d).getTitle().toString());
		((EditText) d.findViewById(R.id.num)).setText("6");
		ReadTest.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("6/8", ReadTest.text(b, R.id.tool_bar_current_page));

		b.findViewById(R.id.toolbar_iv_back).performClick();
		assertTrue(b.isFinishing());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void jumpTurnsTheSpread() throws Exception {
		ReadTest.user(null, null);
		QKJS_Activity q = ReadTest.qkjs("1001");
		q.findViewById(R.id.iv_logourl).performClick();
		ABook b = AppRun.next(q);
		BookLayout spread = ReadTest.spread(b);
		assertTrue(AppRun.waitFor(() -> spread.getChildCount() > 0));
		b.findViewById(R.id.tool_bar_current_page).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.num)).setText("6");
		ReadTest.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, ((SinglePage) spread.getChildAt(0)).index); // page 6 is picture 7, the spread's left
		assertEquals("6/8", ReadTest.text(b, R.id.tool_bar_current_page));
	}
}
