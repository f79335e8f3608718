/*
 * Shows 24 page images as one WebView page, built as an HTML table of 6 rows by 4 columns, with
 * each image URL formed from the "bookurl" extra. A button, visible only when the "textRead" extra
 * is true, starts GetTextInfoTask for the page before the "page" extra, using the "listid" extra.
 * Every touch goes through normal dispatch and also to a GestureDetector whose onDown times
 * presses to tell double from single presses; the other gesture callbacks do nothing.
 */
package cn.com.teldadex.pad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import cn.com.teldadex.BaseActivity;

import com.raldavan.kind2_7.R;

public class ReadBigPicActivity2 extends BaseActivity implements GestureDetector.OnGestureListener {

	private WebView webview;
	private GestureDetector detector;
	private long lastTick; // 上一次点击按钮的时间
	private boolean doubleClick; // 标识时候是双击
	private Button btn_readtext;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page3);
		// The activity itself is the listener, so the detector calls back into onDown and the
		// other methods below.
		detector = new GestureDetector(this);

		webview = (WebView) findViewById(R.id.webview);
		btn_readtext = (Button) findViewById(R.id.btn_readtext);

		String bookurl = getIntent().getStringExtra("bookurl");
		// Image URLs become bookurl + "/pic_" + k + ".jpg", for example .../pic_1.jpg.
		bookurl += "/pic_";

		String s = "<body bgColor=\"#0\">";
		s += "<table width= \"100%\"   border=\"0\"   cellspacing=\"0\"   cellpadding=\"0\"   height=\"100%\"><tr><td align=\"center\">"; //垂直水平居中

		// The fixed size matches the cells: 4 columns × 240px = 960px wide and 6 rows × 220px =
		// 1320px tall.
		s += "<table cellpadding=\"0\" cellspacing=\"0\" style=\"width: 960px; height: 1320px;margin:0px\">";

		// 6 rows x 4 columns of page images
		int k = 1;
		// k runs from 1 to 24 row by row, so row 1 holds images 1–4 and row 6 holds images 21–24.
		for (int i = 0; i < 6; i++) {
			s += "<tr>";

			for (int j = 0; j < 4; j++) {
				s += "<td><img width=\"240px\" height=\"220px\" src=\"" + bookurl + k + ".jpg\"></td>";
				k++;
			}
			s += "</tr>";

		}

		s += "</table></td></tr></table></body>";
		webview.loadDataWithBaseURL("", s, "text/html", "UTF-8", "");

		// When the extra is missing the page defaults to 0, so the task below receives -1.
		final int page = getIntent().getIntExtra("page", 0);
		final String listid = getIntent().getStringExtra("listid");
		if (getIntent().getBooleanExtra("textRead", false)) {
			btn_readtext.setVisibility(View.VISIBLE);
		} else {
			btn_readtext.setVisibility(View.INVISIBLE);
		}
		btn_readtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the page number minus one, so page 5 requests index 4.
				new GetTextInfoTask(page - 1, listid, ReadBigPicActivity2.this).execute();
			}
		});

	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// With presses at 1000 ms and 1150 ms, the first sets doubleClick true and the second
		// clears it, since 150 < 200. A third press at 1400 ms sets it true again.
		long nowTick = SystemClock.elapsedRealtime();

		// 单击和双击
		if (doubleClick && nowTick - lastTick < 200) {
			doubleClick = false;
		} else {
			doubleClick = true;
		}

		// 更新按下时间
		lastTick = nowTick;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The super call runs first so the WebView and the button still get the event, but its
		// return value is dropped in favour of the detector's.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
