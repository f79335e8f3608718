/*
 * Shows a book page by page as a scanned image above that page's article text, and turns pages
 * with horizontal flings. Two inflated page views sit in a ViewFlipper, and firstpage picks which
 * of the two slots holds the current page. Each fling toggles firstpage, so prepareview loads the
 * current page into one slot; 600 ms later PreHandler loads the neighbouring page, in the fling
 * direction, into the other slot. Article text comes from getwzinfoTask, which reads a shared
 * per-page cache before asking HttpApi and falls back to recently cached pages when a page has
 * none. Double-tapping a page image opens it full size or as a PDF.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pad.ReadBigPicActivity2;
import cn.com.teldadex.pojo.WzInfo;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.utils.CleanUtil;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Read_Activity_With_Text extends Activity implements
		GestureDetector.OnGestureListener {
	private TextView toolbar_book_name_textview, toolbar_book_qishu_textview;

	private TextView toolbar_current_page_textview;

	private ImageView toolbar_iv_back, toolbar_iv_menu;

	private GestureDetector detector;
	/**
	 * Pixel distance and pixels-per-second speed that a horizontal fling must both exceed before
	 * onFling turns a page.
	 */
	final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200;

	private String title, qishu, listid, bkdz, bkpath, page;

	private String bookurl;

	/**
	 * Highest page a forward fling may reach; onCreate falls back to pages when the extra is
	 * missing or 0.
	 */
	private int can_read_pages;

	private String strurl = HttpApi.BOOKANURL, strurl2 = "/books/";

	/**
	 * py is an offset used when building image file names as page + 1 + py, so page 5 with py 2
	 * loads image 8.
	 */
	private int pages = 10, py = 2;

	Animation[] animations = new Animation[4];

	View[] views = new View[2];
	ImageView[] imageview = new ImageView[2];
	TextView[] textview = new TextView[2];

	ProgressBar[] progress = new ProgressBar[2];
	/**
	 * One text task per view slot; prepareview passes the slot's previous task to
	 * CleanUtil.cancelTask before starting a new one.
	 */
	getwzinfoTask[] task = new getwzinfoTask[2];
	ViewFlipper flipper;

	LayoutInflater mInflater;
	static private final int MSG_PREPAREPRE = 0, MSG_PREPARENEXT = 1;
	private PreHandler mhandler;
	int i = 0;
	/**
	 * Which flipper slot holds the current page: true means slot 0, false means slot 1. It is
	 * toggled on every page turn.
	 */
	boolean firstpage = true;
	/**
	 * Current page number; onCreate overwrites this default from the page extra, and flings keep
	 * it between 2 and can_read_pages.
	 */
	int pageindex = 2;
	/**
	 * Article lists keyed by page number as a string. Only non-empty lists are stored, from
	 * onPostExecute, while doInBackground reads it off the UI thread, hence the synchronized
	 * wrapper.
	 */
	Map<String, List<WzInfo>> wzinfomap = Collections.synchronizedMap(new HashMap<String, List<WzInfo>>());

	/**
	 * Direction of the last page turn, true for forward; it decides which neighbour PreHandler
	 * preloads.
	 */
	boolean next = false;
	
	private bookbkInfo current_reading_book_info;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	};

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_flipper);
		listid = getIntent().getStringExtra("listid");
		bkdz = getIntent().getStringExtra("bkdz");
		bkpath = getIntent().getStringExtra("bkpath");
		page = getIntent().getStringExtra("page");
		// Integer.valueOf throws if the page extra is missing or not a number, so the caller must
		// always supply it.
		pageindex = Integer.valueOf(page);
		pages = getIntent().getIntExtra("pages", 10);
		py = getIntent().getIntExtra("py", 0);
		title = getIntent().getStringExtra("title");
		qishu = getIntent().getStringExtra("qishu");
		can_read_pages = getIntent().getIntExtra("can_read_pages", 0);
		if (can_read_pages == 0) {
			can_read_pages = pages;
		}
		current_reading_book_info = (bookbkInfo) getIntent().getSerializableExtra("current_reading_book_info");
		// 书籍图片地址前缀
		bookurl = current_reading_book_info.urlPrefix + bkdz + "/pic";

		toolbar_book_name_textview = (TextView) findViewById(R.id.tv_book_name);
		toolbar_book_qishu_textview = (TextView) findViewById(R.id.tv_book_qishu);
		toolbar_book_name_textview.setText(title);
		toolbar_book_qishu_textview.setText(qishu);

		toolbar_current_page_textview = (TextView) findViewById(R.id.tool_bar_current_page);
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
				
				in.putExtra("can_read_pages", can_read_pages);
				in.putExtra("bookbkinfo", SpaceApplication.cache_book_info);

				startActivity(in);
				// Finishing after the launch removes this screen from the back stack, so returning
				// from the contents screen does not land back here.
				finish();
			}
		});

		toolbar_iv_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolbar_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mInflater = LayoutInflater.from(this);
		flipper = (ViewFlipper) findViewById(R.id.flipper);

		detector = new GestureDetector(this);
		animations[0] = AnimationUtils.loadAnimation(this, R.anim.left_in);
		animations[1] = AnimationUtils.loadAnimation(this, R.anim.left_out);
		animations[2] = AnimationUtils.loadAnimation(this, R.anim.right_in);
		animations[3] = AnimationUtils.loadAnimation(this, R.anim.right_out);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		String base_url = current_reading_book_info.urlPrefix + bkdz + "/pic";
		for (int i = 0; i < 2; i++) {

			views[i] = mInflater.inflate(
					R.layout.activity_read_book_with_text, null);
			imageview[i] = (ImageView) views[i].findViewById(R.id.iv_bookimage);
			textview[i] = (TextView) views[i].findViewById(R.id.tv_book);
			BookLayoutOnClick double_click_listener = new BookLayoutOnClick();
			double_click_listener.imagePath = base_url;
			// prepareview, which runs at the end of onCreate, installs a fresh listener on both
			// images and replaces this one.
			double_click_listener.page_index = pageindex + 1
					+ current_reading_book_info.py;
			double_click_listener.dataType = current_reading_book_info.dataType;

			imageview[i].setOnClickListener(double_click_listener);

			LinearLayout.LayoutParams lapar = (LinearLayout.LayoutParams) imageview[i]
					.getLayoutParams();
			lapar.width = w;
			// Sizes the image to the screen width at a 450:620 width-to-height ratio; for example,
			// a 900 px wide screen gives a 1240 px tall image.
			lapar.height = w * 620 / 450;

			imageview[i].setLayoutParams(lapar);
			progress[i] = (ProgressBar) views[i].findViewById(R.id.progress);

			flipper.addView(views[i]); // 添加要显示的页面
		}

		mhandler = new PreHandler();
		// Loads the opening page into slot 0. Because pre is false, this call also schedules the
		// neighbour preload.
		prepareview(false, firstpage, pageindex);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The super call still delivers the event to the views, but the value returned comes from
		// the gesture detector.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev); // 让GestureDetector响应触屏事件
	}

	/**
	 * Loads page into the slot chosen by first (slot 0 when true, slot 1 otherwise): it starts the
	 * thumbnail download and replaces that slot's text task. A false pre marks a real page turn,
	 * so a preload of the neighbour is scheduled too. Preload calls pass true, so they never
	 * schedule further preloads.
	 */
	private void prepareview(boolean pre, boolean first, int page) {
		if (first) {
			String url = bookurl + String.valueOf(page + 1 + py)
					+ "_small.jpg";
			SpaceApplication.imagedownloader.download(url, imageview[0]);

			CleanUtil.cancelTask(task[0]);
			(task[0] = new getwzinfoTask(0, page)).execute();
		} else {
			String url = bookurl + String.valueOf(page + 1 + py)
					+ "_small.jpg";
			SpaceApplication.imagedownloader.download(url, imageview[1]);

			CleanUtil.cancelTask(task[1]);
			(task[1] = new getwzinfoTask(1, page)).execute();
		}
		// 延迟预加载相邻页
		if (!pre) {
			// Dropping any pending preload first means quick successive flings leave only one
			// preload queued, for the latest page.
			mhandler.removeMessages(MSG_PREPARENEXT);
			mhandler.removeMessages(MSG_PREPAREPRE);
			if (next)
				mhandler.sendEmptyMessageDelayed(MSG_PREPARENEXT, 600);
			else
				mhandler.sendEmptyMessageDelayed(MSG_PREPAREPRE, 600);
		}
		
		// Both images get a listener bound to pageindex rather than to the page argument. So even
		// while a preload fills the hidden slot, a double tap targets the page on screen.
		String base_url = current_reading_book_info.urlPrefix + bkdz + "/pic";
		BookLayoutOnClick double_click_listener = new BookLayoutOnClick();
		double_click_listener.imagePath = base_url;
		double_click_listener.page_index = pageindex + 1
				+ current_reading_book_info.py;
		double_click_listener.dataType = current_reading_book_info.dataType;
		
		imageview[0].setOnClickListener(double_click_listener);
		imageview[1].setOnClickListener(double_click_listener);
		
	}

	/**
	 * Runs the delayed preload on the UI thread. !firstpage targets the slot not on screen, and
	 * pageindex ± 1 targets the neighbour in the last fling direction.
	 */
	private class PreHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PREPAREPRE:
				prepareview(true, !firstpage, pageindex - 1);
				break;
			case MSG_PREPARENEXT:
				prepareview(true, !firstpage, pageindex + 1);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued preloads and cancels both text tasks, so no preload starts after the
		// activity is destroyed.
		mhandler.removeMessages(MSG_PREPARENEXT);
		mhandler.removeMessages(MSG_PREPAREPRE);
		CleanUtil.cancelTask(task[0]);
		CleanUtil.cancelTask(task[1]);
	
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling from right to left of over 100 px at over 200 px/s moves forward; the mirror
		// case moves back. Neither moves past can_read_pages or below page 2, yet both still
		// return true, so the gesture counts as handled.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			if (pageindex == can_read_pages)
				return true;
			next = true;
			flipper.setInAnimation(animations[0]);
			flipper.setOutAnimation(animations[1]);
			pageindex++;
			// The slot is toggled before prepareview, so the new page loads into the slot that
			// showNext brings into view.
			firstpage = !firstpage;
			toolbar_current_page_textview.setText(pageindex + "/" + pages);
			prepareview(false, firstpage, pageindex);
			flipper.showNext();
			return true;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			if (pageindex == 2)
				return true;
			next = false;
			flipper.setInAnimation(animations[2]);
			flipper.setOutAnimation(animations[3]);
			firstpage = !firstpage;
			pageindex--;
			toolbar_current_page_textview.setText(pageindex + "/" + pages);
			prepareview(false, firstpage, pageindex);
			flipper.showPrevious();
			return true;
		}

		return false;
	}

	/**
	 * Fetches the article list for one page and shows it in one view slot, with that slot's
	 * spinner visible while the task runs.
	 */
	private class getwzinfoTask extends AsyncTask<String, Void, List<WzInfo>> {
		int viewindex = 0;
		int page = 0;

		public getwzinfoTask(int viewindex, int page) {
			this.viewindex = viewindex;
			this.page = page;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progress[viewindex].setVisibility(View.VISIBLE);
			textview[viewindex].setText("");
			TextView titleView = (TextView) views[viewindex]
					.findViewById(R.id.spline);
			titleView.setText("");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progress[viewindex].setVisibility(View.INVISIBLE);
		}

		@Override
		protected List<WzInfo> doInBackground(String... params) {
			try {
				// A cache hit skips the network. Any exception yields null, which onPostExecute
				// treats like an empty page.
				List<WzInfo> list = wzinfomap
						.get(String.valueOf(page));

				if (list == null)
					list = HttpApi.getwzInfobyPage(listid, page);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<WzInfo> result) {
			super.onPostExecute(result);
			progress[viewindex].setVisibility(View.INVISIBLE);
			// 本页无文章时向前查找已缓存的文章
			if (result == null || result.size() <= 0) {
				for (int i = 1; i < 10; i++) {
					result = wzinfomap.get(String.valueOf(page
							- i));
					if (result != null) {
						if (result.size() > 0) {
							break;
						}
					}
				}

			} else {
				wzinfomap.put(
						String.valueOf(page), result);
			}

			TextView titleView = (TextView) views[viewindex]
					.findViewById(R.id.spline);
			titleView.setText("");
			if (result != null) {
				if (result.size() > 0) {

					// Each article's content is appended after a blank line, and the title ends up
					// as the last article's Title. Each <p> gains two full-width spaces as a
					// first-line indent before Html.fromHtml renders the text.
					String str = "";
					for (WzInfo w : result) {
						str += "\n\n" + w.content;
						titleView.setText(w.Title);
					}

					str = str.replaceAll("<p>", "<p>　　");
					textview[viewindex].setText(Html.fromHtml(str));
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Double-tap handler for a page image; whoever installs it sets imagePath, page_index and
	 * dataType.
	 */
	private class BookLayoutOnClick implements View.OnClickListener {

		public String imagePath;
		private boolean doubleClick;
		private long lastTick;
		private int page_index;
		private String dataType;

		// 双击打开大图或PDF
		@Override
		public void onClick(View v) {
			long nowTick = SystemClock.elapsedRealtime();
			// A first click only arms doubleClick, and a second click within 500 ms opens the page
			// and disarms it. A slower second click re-arms with a fresh lastTick, so it counts as
			// a new first click.
			if (doubleClick && (nowTick - lastTick < 500)) {
				// For PDF data, current_reading_book_info maps the page number to a file index and
				// an in-file offset. The file URL is imagePath plus that index plus ".PDF".
				int pdf_file_index = current_reading_book_info.pdfIndexForPageIndex(page_index);
				int pdf_page_offset = current_reading_book_info.pdfPaddingForPageIndex(page_index);
				if(dataType != null && dataType.equalsIgnoreCase("PDF")){
					browerPDF(imagePath+pdf_file_index, pdf_page_offset);		
				}else{
					String image_url = imagePath + page_index;
					browerBigPic(image_url, false);
				}

				doubleClick = false;
			} else {
				doubleClick = true;
			}
			lastTick = nowTick;
		}

		private void browerBigPic(String path, boolean isFullText) {
			Intent intent = new Intent(Read_Activity_With_Text.this,
					ReadBigPicActivity2.class);
			intent.putExtra("bookurl", path);
			intent.putExtra("textRead", isFullText);
			intent.putExtra("page", this.page_index);
			intent.putExtra("listid", listid);
			startActivity(intent);
		}
		private void browerPDF(String path, int pdf_page_offset) {
			Intent intent = new Intent(Read_Activity_With_Text.this,
					MuPDFActivity.class);
			intent.putExtra("bookurl", path+".PDF");
			intent.putExtra("page", this.page_index);
			intent.putExtra("listid", listid);
			intent.putExtra("pdf_page_offset", pdf_page_offset);
			startActivity(intent);
		}
		
	}
}
