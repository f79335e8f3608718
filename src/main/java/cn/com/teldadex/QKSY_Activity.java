/*
 * Shows the cover of one issue and records the issue in the local reading history. onCreate reads
 * the issue fields from the Intent and starts LoadBookTask. That task fetches the full book info
 * by listid on a worker thread, stores it in SpaceApplication.cache_book_info and posts it to
 * mLoadBookHandler. On success the handler keeps it, writes the history record and downloads the
 * cover image. Tapping the cover or the contents button opens QKFLML_Activity with the fetched
 * info and closes this screen.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.db.BookInfoDAO;
import cn.com.teldadex.db.BookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 刊物识习首页
 * 
 * 
 */
public class QKSY_Activity extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_qkfm;

	private ProgressBar progress;

	private String bookurl;

	private String fenleititle;
	private String listid = null;
	private String strurl = HttpApi.BOOKANURL;
	private String strurl2 = "/books/";
	private String fm_url;
	private String title;
	private String qishu;
	private String bkpath;
	private String bkdz = "";

	/**
	 * Issue data passed in by the caller; readrecord copies its fields, not those of the fetched
	 * info.
	 */
	private bookbklistInfo book_info;

	private int can_read_pages;
	private bookbkInfo mReadedBookInfo;
	private BookInfoDAO bookDao;

	/**
	 * what codes posted by LoadBookTask to mLoadBookHandler.
	 */
	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 3;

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
		setContentView(R.layout.activity_qksy);

		bookDao = new BookInfoDAO();

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_qkfm = (ImageView) findViewById(R.id.iv_qkfm);
		progress = (ProgressBar) findViewById(R.id.progress);

		book_info = (bookbklistInfo) getIntent().getSerializableExtra(
				"book_info");
		title = getIntent().getStringExtra("title");
		qishu = getIntent().getStringExtra("qishu");
		fm_url = getIntent().getStringExtra("fm_url");
		fenleititle = getIntent().getStringExtra("fenleititle");
		listid = getIntent().getStringExtra("listid");
		can_read_pages = getIntent().getIntExtra("can_read_pages", 0);

		bkdz = getIntent().getStringExtra("bkdz");

		tv_title.setText(title);

		// 目录
		Button muluBn = (Button) findViewById(R.id.btn_mulu);
		muluBn.setOnClickListener(this);

		iv_qkfm.setOnClickListener(this);
		// Must follow setOnClickListener, which makes the view clickable again. The cover becomes
		// tappable only once MSG_OK arrives, while the contents button is clickable from the
		// start.
		iv_qkfm.setClickable(false);

		LoadBookTask task = new LoadBookTask();
		task.start();
	}

	/**
	 * Builds a BookInfoDTO from the Intent's book_info and today's date, then deletes and
	 * reinserts it so a revisit refreshes the record. book_info and its pzInfo must be non-null.
	 * The database work runs on the calling thread, here the main thread.
	 */
	public void readrecord() {
		bookDao = new BookInfoDAO();

		GregorianCalendar gc = new GregorianCalendar();

		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH) + 1;
		int date = gc.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, hence +1: the 5th of March is stored with "-3-5".
		String insertdate = "" + year + '-' + month + '-' + date;
		BookInfoDTO book_info_mobile = new BookInfoDTO();

		book_info_mobile.setListid(book_info.listid);
		// Non-string fields are turned into strings by concatenating them with "".
		book_info_mobile.setQishu("" + book_info.qishu);
		book_info_mobile.setCoverPath(book_info.coverPath);
		book_info_mobile.setBkpath(book_info.bkpath);
		book_info_mobile.setBkdz(book_info.bkdz);
		book_info_mobile.setInsertdate(insertdate);
		// Keeps the date part; a missing or shorter update date is stored as it is.
		String updatedate = book_info.getUpdatedate();
		if (updatedate != null && updatedate.length() >= 10) {
			updatedate = updatedate.substring(0, 10);
		}
		book_info_mobile.setUpdatetime(updatedate);
		book_info_mobile.setIfFree("" + book_info.IfFree);

		book_info_mobile.setBkmc(book_info.pzInfo.bkmc);
		book_info_mobile.setBkdh(book_info.pzInfo.bkdh);
		book_info_mobile.setBkpzid(book_info.pzInfo.bkpzid);
		book_info_mobile.setSortid(book_info.pzInfo.sortid);
		book_info_mobile.setSortmc(book_info.pzInfo.sortmc);

		book_info_mobile.setHints("" + book_info.pzInfo.hits);
		book_info_mobile.setDj("" + book_info.pzInfo.dj);
		book_info_mobile.setRank("" + book_info.pzInfo.rank);
		book_info_mobile.setLogoUrl(book_info.pzInfo.logoUrl);
		book_info_mobile.setFreeType(book_info.FreeType);

		book_info_mobile.setCanDL("" + book_info.canDL);

		// The delete uses the listid extra and the insert uses book_info.listid. When both carry
		// the same id, one row per issue remains across visits.
		bookDao.deleteBookInfo(getApplicationContext(), listid);
		bookDao.insertBookInfo(getApplicationContext(), book_info_mobile);
	}

	@Override
	public void onClick(View v) {

		// The cover and the contents button share this handler, so the clicked view is not
		// checked.
		Intent in = new Intent(getApplicationContext(),
				QKFLML_Activity.class);
		in.putExtra("listid", listid);
		in.putExtra("fenleititle", fenleititle);
		in.putExtra("bkdz", bkdz);
		in.putExtra("title", title);
		in.putExtra("qishu", qishu);
		in.putExtra("fm_url", fm_url);
		in.putExtra("bookbkinfo", mReadedBookInfo);
		in.putExtra("can_read_pages", can_read_pages);
		
		startActivity(in);
		// Closes this screen, so going back from the contents list skips the cover.
		finish();
	}

	/**
	 * Runs the network fetch off the main thread. It fills the static cache before posting, so the
	 * cache is set by the time the handler runs.
	 */
	private class LoadBookTask extends Thread {
		@Override
		public void run() {
			try {
				bookbkInfo book = HttpApi.getbkInfoByID_new(listid);
				SpaceApplication.cache_book_info = book;
				mLoadBookHandler.sendMessage(mLoadBookHandler.obtainMessage(
						MSG_OK, book));
			} catch (Exception e) {
				e.printStackTrace();
				mLoadBookHandler.sendEmptyMessage(MSG_ERROR);
			}
		}
	}

	/**
	 * Created on the main thread, so both cases may update views and run readrecord there.
	 */
	private Handler mLoadBookHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Hidden for both outcomes.
			progress.setVisibility(View.GONE);

			switch (msg.what) {
			case MSG_OK:

				iv_qkfm.setClickable(true);
				mReadedBookInfo = (bookbkInfo) msg.obj;

				bkpath = mReadedBookInfo.bkpath;
				
				// Runs only after a successful fetch, so a failed load records nothing.
				readrecord();
				
				// Cover URL is urlPrefix + bkdz + "/pic2_small.jpg"; a prefix "P/" with bkdz "X"
				// gives "P/X/pic2_small.jpg".
				bookurl = mReadedBookInfo.urlPrefix + bkdz + "/pic2_small.jpg";
				SpaceApplication.imagedownloader.download(bookurl, iv_qkfm);
				break;

			case MSG_ERROR:

				// On failure the cover stays unclickable; only the contents button still opens the
				// list.
				Toast.makeText(QKSY_Activity.this, "加载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
}
