/*
 * Shows one pager position as an HTML table of picture tiles inside a WebView. onActivityCreated
 * builds the markup from the page's picture folder and scales the view so the table fits the
 * screen width. It also wires a double tap that opens the full-screen viewer and a read-text
 * button, both through the hosting activity. The cast requires that activity to be an ABook.
 */
package cn.com.teldadex.pad;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.ui.WebViewPager;

import com.raldavan.kind2_7.R;

/**
 * 以 6×4 缩略图网格显示一页
 */
public class BookPageFragment2 extends Fragment {

	private static final String TWOPATH = "/books/";
	private int page;
	private String bookpath;
	private String bookdz;
	private static final String HOST = HttpApi.BOOKANURL;
	private int py;
	private int pageCount;
	private String listid;
	public WebViewPager pager;
	public WebView webview;
	private Button btn_readtext;

	/**
	 * The arguments carry the position, picture offset, URL parts, page count and list id, which
	 * onCreate reads back.
	 */
	static BookPageFragment2 newInstance(int page, int py, String bookpath,
			String bookdz, int pageCount, String listid) {
		BookPageFragment2 f = new BookPageFragment2();
		Bundle args = new Bundle();
		args.putInt("page", page);
		args.putInt("py", py);
		args.putString("bookpath", bookpath);
		args.putString("bookdz", bookdz);
		args.putInt("pageCount", pageCount);
		args.putString("listid", listid);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			page = args.getInt("page");
			py = args.getInt("py");
			bookdz = args.getString("bookdz");
			bookpath = args.getString("bookpath");
			pageCount = args.getInt("pageCount");
			listid = args.getString("listid");
		} else {
			// Without arguments the position becomes -1.
			page = -1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page3, container, false);
		webview = (WebView) v.findViewById(R.id.webview);
		btn_readtext = (Button) v.findViewById(R.id.btn_readtext);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This is the folder for picture page+py. The tiles are the numbered files pic_1.jpg and
		// upward inside it, and the viewer receives the folder URL itself.
		String newWWW = HOST + bookpath + TWOPATH + bookdz + "/pic" + (page + py);
		String imgpath = newWWW + "/pic_";
		int imageIndex = 1;

		String html_str = "<body bgColor=\"#FFF\" leftmargin=0 topmargin=0>";
		// The 960×1320 px size matches the cells: 4 columns of 240 px across and 6 rows of 220 px
		// down.
		html_str += "<table cellpadding=\"0\" cellspacing=\"0\" style=\"width: 960px; height: 1320px;margin:0px\">";

		for (int j = 0; j < 6; j++) {
			String html_str_temp = "<tr>";
			for (int k = 0; k < 4; k++) {
				html_str_temp += "<td>";
				html_str_temp += "<img width=\"240px\" height=\"220px\" src=\""
						+ imgpath + imageIndex + ".jpg\"" + "></td>";
				// Numbering runs row by row, so the last tile of row 2 is pic_8 and the final tile
				// is pic_24.
				imageIndex++;
			}
			html_str_temp += "</tr>";
			html_str += html_str_temp;
		}
		html_str += "</table>";
		html_str += "</body>";

		Rect r = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(r);
		int screenWidth = r.width();
		final ABook abook=((ABook) getActivity());
		// The scale is in percent so that the 960 px table spans the visible width; an 800 px
		// width gives 800*100/960 = 83.
		webview.setInitialScale(screenWidth * 100 / 960);
		webview.loadDataWithBaseURL("", html_str, "text/html",
				"UTF-8", "");

		webview.setOnClickListener(new View.OnClickListener() {
			private long lastTick;
			private boolean doubleClick;

			@Override
			public void onClick(View v) {
				long curTick = SystemClock.elapsedRealtime();
				// Two clicks within 200 ms open the viewer; a slower second click only re-arms the
				// flag.
				if (doubleClick && (curTick - lastTick < 200)) {
					Intent browserBigPic = new Intent(abook,
							ReadBigPicActivity2.class);
					browserBigPic.putExtra("bookurl", newWWW);
					// The viewer gets text index page-1, while its page extra is the position
					// itself.
					browserBigPic.putExtra("textRead", abook.canShowTextView(page-1));// 文章朗读
					browserBigPic.putExtra("page", page);
					browserBigPic.putExtra("listid", listid);
					abook.startActivity(browserBigPic);
					doubleClick = false;
				} else {
					doubleClick = true;
				}
				lastTick = curTick;
			}
		});
		
		// The host sets this button's visibility from text index page-1, the same index a click
		// opens.
		abook.isshowtextview(page-1, btn_readtext);
		btn_readtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abook.showtextview(page-1);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
