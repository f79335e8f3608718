/*
 * Shows one page image of an issue and turns pages with horizontal swipes. The starting page from
 * the Intent is shifted by the py offset plus one. Each page's small image URL is built from a
 * fixed base, bkpath, "/books/", bkdz and the page number, then handed to the shared image
 * downloader. A vertical swipe opens ReadBigPicActivity2 with the current page URL, and the
 * toolbar menu reopens the contents list with the book info cached in SpaceApplication. The page
 * string and bookurl are shared by onCreate, the gesture listener and the toolbar counter.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pad.ReadBigPicActivity2;
import cn.com.teldadex.pojo.bookbkmllists;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

/**
 * 阅读页面
 * 
 */
public class Read_Activity extends Activity {
	private static final String TAG = "BKREADActivity";

	private ImageView iv_bookimage;
	private ImageView toolbar_iv_menu;//手機版，統一頂部工具欄的點擊事件

	private String listid;
	/**
	 * Decimal page number kept as a string and parsed again on each page turn.
	 */
	private String page;
	
	/**
	 * Total page count, used only in the toolbar counter.
	 */
	private int pages;

	private String title;
	private String qishu;

	private TextView toolbar_book_name_textview;
	private TextView toolbar_book_qishu_textview;
	private TextView toolbar_current_page_textview;
	
	private String bookurl;

	private String strurl = "http://www.magazine-reader.example/";
	private String strurl2 = "/books/";
	private String bkpath;
	private String bkdz;

	private GestureDetector gestureDetector;
	private bookbkmllists bkmllist;

	private ProgressBar loadding_page_progressbar;

	/**
	 * Only what values outside 0 to 3 show a toast; getBookImageTask posts 99 with an error text.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what != 0 && msg.what != 1 && msg.what != 2
					&& msg.what != 3) {
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onStart() {
		super.onStart();
		// 启动Google Analytics开关
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 停止Google Analytics开关
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_book_mobile);

		loadding_page_progressbar = (ProgressBar) findViewById(R.id.loadding_page_progressbar);
		iv_bookimage = (ImageView) findViewById(R.id.iv_bookimage);

		gestureDetector = new GestureDetector(new DefaultGestureDetector());

		bkmllist = (bookbkmllists) getIntent().getParcelableExtra("bkmllist");
		listid = getIntent().getStringExtra("listid");
		bkdz = getIntent().getStringExtra("bkdz");
		bkpath = getIntent().getStringExtra("bkpath");
		page = getIntent().getStringExtra("page");
		
		pages = getIntent().getIntExtra("pages",0);
		title = getIntent().getStringExtra("title");
		qishu = getIntent().getStringExtra("qishu");
		//文章入口間距
		int py = getIntent().getIntExtra("py",0);
		
		// Example: page "5" with py 3 gives real_page 8 and page "9". A null or non-numeric page
		// extra throws here.
		int real_page = Integer.valueOf(page) + py; 
		page = String.valueOf(real_page + 1);//進來後讓他往前推一頁
		// With bkpath "a", bkdz "b" and page "9", this is strurl + "a/books/b/pic9"; the small
		// image adds "_small.jpg".
		bookurl = strurl + bkpath + strurl2 + bkdz + "/pic" + page;

		String book_pic_url = bookurl + "_small.jpg";
		SpaceApplication.imagedownloader.download(book_pic_url, iv_bookimage);
		
		// SimpleOnGestureListener.onDown returns false, so onTouch passes ACTION_DOWN on. The view
		// being long-clickable makes it accept the down, so the move and up events that produce
		// onFling keep arriving.
		iv_bookimage.setLongClickable(true);
		iv_bookimage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		toolbar_book_name_textview = (TextView)findViewById(R.id.tv_book_name);
		toolbar_book_qishu_textview = (TextView)findViewById(R.id.tv_book_qishu);
		toolbar_book_name_textview.setText(title);
		toolbar_book_qishu_textview.setText(qishu);
		
		toolbar_current_page_textview = (TextView)findViewById(R.id.tool_bar_current_page);
		// Example: "9/40" with page 9 of 40.
		toolbar_current_page_textview.setText(page + "/" + pages);
		
		toolbar_iv_menu = (ImageView) findViewById(R.id.toolbar_iv_menu);
		toolbar_iv_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),
						QKFLML_Activity.class);
				in.putExtra("listid", listid);
				in.putExtra("bkdz", bkdz);
				in.putExtra("title", title);
				in.putExtra("qishu", qishu);
				// Forwards the cap from this screen's own Intent, as Read_Activity keeps no field
				// for it.
				in.putExtra("can_read_pages", getIntent().getIntExtra("can_read_pages", 0));
				// Set by QKSY_Activity's LoadBookTask; null if that fetch has not succeeded.
				in.putExtra("bookbkinfo", SpaceApplication.cache_book_info);
				startActivity(in);
			}
		});
	}

	/**
	 * Shows the progress bar and calls getwzInfobyPage with listid and 17, discarding the result.
	 * An exception posts what 99 so the handler shows an error toast.
	 */
	class getBookImageTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadding_page_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loadding_page_progressbar.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				HttpApi.getwzInfobyPage(listid, 17);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(99, "验证失败！"));
			}
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
	}

	/**
	 * 自定义手势事件：左右滑动翻页，上下滑动查看大图
	 * 
	 */
	class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Leftward swipe, meaning start x more than 100 px right of the end with horizontal
			// speed over 200 px/s: next page. Example: x from 400 to 250 gives 150 and turns
			// forward.
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
				page = String.valueOf((Integer.valueOf(page)) + 1);
				toolbar_current_page_textview.setText(page +"/" + pages);
				bookurl = strurl + bkpath + strurl2 + bkdz + "/pic" + page;
				String smallUrl = bookurl + "_small.jpg";
				SpaceApplication.imagedownloader.download(smallUrl, iv_bookimage);
			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
				// Rightward swipe: previous page, clamped so page "1" stays "1".
				page = String.valueOf(Math.max(1, (Integer.valueOf(page)) - 1));
				toolbar_current_page_textview.setText(page +"/" + pages);
				bookurl = strurl + bkpath + strurl2 + bkdz + "/pic" + page;
				String smallUrl = bookurl + "_small.jpg";
				SpaceApplication.imagedownloader.download(smallUrl, iv_bookimage);
			} else if (Math.abs(e2.getY() - e1.getY()) > 100
					&& Math.abs(velocityY) > 200) {
				Intent intent = new Intent(Read_Activity.this,
						ReadBigPicActivity2.class);
				// Passes the page URL without the "_small.jpg" suffix.
				intent.putExtra("bookurl", bookurl);
				startActivity(intent);
			} else
				return false;
			return true;
		}
	}

}
