/*
 * Shows today's recommended issues as a cover-flow gallery, with today's counts in the toolbar and
 * a scrolling notice. onCreate first uses the list held on SpaceApplication, then the local
 * database through getAllBookList, and only when both are empty calls update, which fetches from
 * the network on a worker thread and stores counts in preferences and issues in the database. Each
 * path posts a message to handler, which renders on the main thread and also wires the two buttons
 * and starts the notice. The back key needs two presses within three seconds to exit, tracked by
 * the static isExit and tExit.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.adapter.ImageAdapter;
import cn.com.teldadex.db.TodayUpdateBookInfoDAO;
import cn.com.teldadex.db.TodayUpdateBookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.AllStats;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkpzInfo;
import cn.com.teldadex.ui.AutoScrollTextView;
import cn.com.teldadex.ui.GalleryFlow;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XKTJ_Activity extends Activity {
	/**
	 * Static, so it is shared by every instance of this screen; it is set by the first back press
	 * and cleared by the timer task or onDestroy.
	 */
	private static Boolean isExit = false;
	/**
	 * Read by the gallery click listener and by handler; cacheTodayNewBook replaces it from the
	 * worker thread before message 0 is posted.
	 */
	private List<bookbklistInfo> bklistinfos_jrtj = null;
	private TodayUpdateBookInfoDAO today_update_book_dao;

	private ImageAdapter adapter;
	private GalleryFlow galleryFlow;
	private ProgressBar progress_xktj;
	private ImageView iv_org_logo;
	private AutoScrollTextView tv_notice;

	/**
	 * Used only to schedule the reset of isExit; cancelled in onDestroy, after which it cannot
	 * schedule again.
	 */
	Timer tExit = new Timer();

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics session covers only the visible
		// period.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer's thread with the screen; a pending reset of isExit is done now instead.
		tExit.cancel();
		isExit = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xktj);
		findViewById(R.id.toolbar_tv_kind).setVisibility(View.GONE);
		findViewById(R.id.toolbar_top_kind_count_layout).setVisibility(View.VISIBLE);

		progress_xktj = (ProgressBar) findViewById(R.id.progress_xktj);
		iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		// 机构LOGO
		String org_logo_url = SpaceApplication.getPrefValue(StringConstants.logo_mag_logo);
		if (org_logo_url != null) {
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}

		today_update_book_dao = new TodayUpdateBookInfoDAO();
		adapter = new ImageAdapter(this);
		galleryFlow = (GalleryFlow) findViewById(R.id.gallery_flow);
		galleryFlow.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With setSelection(50) as the start, position 53 gives i = 3; when the list has
				// fewer than ten items, remainders past its end fail the size check below and the
				// click is ignored.
				int i = position % 10; // 每页是10个内容。

				// 只处理有ID的刊
				if (bklistinfos_jrtj != null && i < bklistinfos_jrtj.size() && bklistinfos_jrtj.get(i).listid != null
						&& bklistinfos_jrtj.get(i).listid.length() > 0) {
					bookbklistInfo book_info = bklistinfos_jrtj.get(i);
					Intent intent = new Intent(XKTJ_Activity.this, QKJS_Activity.class);
					// 传一个对象到QKJS页面用
					if (book_info.pzInfo != null) {
						// The list item itself is changed in place before it is passed on, so
						// later clicks and the cached first item see the converted values.
						String dj = (book_info.pzInfo.dj).toString();
						book_info.pzInfo.setDj(dj);
					}
					if (book_info.readdate != null) {
						// Keeps the first ten characters, the yyyy-MM-dd part when the value
						// starts with a date; a value already cut to ten characters is left as it
						// is, so repeated clicks give the same result.
						String readdate = String.valueOf(book_info.readdate).substring(0, 10);
						book_info.setReaddate(readdate);
					}
					if (book_info.updatedate != null) {
						String updatedate = String.valueOf(book_info.updatedate).substring(0, 10);
						book_info.setUpdatedate(updatedate);
					}
					intent.putExtra("book_info", book_info);
					startActivity(intent);
				}
			}
		});

		// When the application-level list already has items, message 0 renders it directly.
		bklistinfos_jrtj = SpaceApplication.tjbklistinfos;
		if (bklistinfos_jrtj == null || bklistinfos_jrtj.size() == 0) {
			// 先读缓存，缓存中没有的话，再进行网络访问
			bklistinfos_jrtj = getAllBookList();
			if (bklistinfos_jrtj.size() == 0) {
				update(); // 读缓存完毕后，使用网络访问缓存今日推荐 book_list 的ID
			} else {
				// The enter_home button in handler opens this cached first issue.
				SpaceApplication.cache_book_bklist_info = bklistinfos_jrtj.get(0); // 第一刊的期刊信息缓存
				handler.sendMessage(handler.obtainMessage(0));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(0));
		}
	}

	/*
	 * 从今日新刊缓存中读取所有的big_book_list
	 */
	private ArrayList<bookbklistInfo> getAllBookList() {
		// Rows written by cacheTodayNewBook on an earlier network load.
		ArrayList<TodayUpdateBookInfoDTO> all_books = today_update_book_dao.getAllBookList(this);
		ArrayList<bookbklistInfo> today_book_list = new ArrayList<bookbklistInfo>();
		if (all_books != null) {
			for (TodayUpdateBookInfoDTO book : all_books) {
				bookbklistInfo book_local = new bookbklistInfo();
				book_local.setBkdz(book.getBkdz());
				book_local.setCoverPath(book.getCoverPath());
				book_local.setListid(book.getListid());
				book_local.setFreeType(book.getFreeType());
				String qishu_str = book.getQishu();
				// Integer.parseInt throws NumberFormatException on a null or non-numeric stored
				// value, and the exception leaves onCreate.
				book_local.setQishu(Integer.parseInt(qishu_str)); // 期数
				book_local.setBkpath(book.getBkpath());

				book_local.setUpdatedate(book.getUpdatetime());
				// 设置免费字段
				String ifFree_str = book.getIfFree();
				boolean ifFree = false;
				// Only the exact text "true", as written by cacheTodayNewBook, marks the issue
				// free; null or any other text means not free.
				if (ifFree_str != null && ifFree_str.equals("true")) {
					ifFree = true;
				}
				book_local.setIfFree(ifFree);
				// 设置可否下载字段
				String can_download_str = book.getCanDL();
				boolean can_download = false;
				if (can_download_str != null && can_download_str.equals("true")) {
					can_download = true;
				}
				book_local.setCanDL(can_download);

				bookbkpzInfo pzInfo = new bookbkpzInfo();
				pzInfo.setBkmc(book.getBkmc());
				pzInfo.setBkdh(book.getBkdh());
				pzInfo.setBkpzid(book.getBkpzid());
				pzInfo.setSortid(book.getSortid());
				pzInfo.setSortmc(book.getSortmc());
				pzInfo.setDj(book.getDj());
				String rank_str = book.getRank();
				pzInfo.setRank(Integer.parseInt(rank_str));
				pzInfo.setLogoUrl(book.getLogoUrl());

				book_local.pzInfo = pzInfo;
				today_book_list.add(book_local);
			}
			// 重新设置缓存在Application里面的TJBKL
			SpaceApplication.tjbklistinfos = today_book_list;
			Log.e("今日推荐 read catch db", "缓存数据条数：" + all_books.size());
			return today_book_list;
		}
		// A null result from the DAO gives an empty list and leaves the static unchanged, which
		// makes onCreate fall back to the network.
		return today_book_list;
	}

	/*
	 * 更新ui函数
	 */
	private void update() {
		// Hidden again by handler, whichever message arrives.
		progress_xktj.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					// If this call throws, cacheAllState is skipped and message 99 is posted
					// instead of 0; on success the counts stored next are already in preferences
					// when handler reads them.
					cacheTodayNewBook(); // 缓存今日推荐
					cacheAllState(); // 缓存今日期刊统计
					handler.sendMessage(handler.obtainMessage(0));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(99, "验证失败！"));
				}
			}
		}.start();
	}

	/*
	 * 缓存 总共有多少期刊，多少册文件
	 */
	private void cacheAllState() throws Exception {
		// The two today counts stored below are read back by handler for the toolbar and the jrxk
		// button.
		AllStats allStats = HttpApi.getAllStats();
		SpaceApplication.setPrefValue(StringConstants.book_kind_count, allStats.pzcnt);
		SpaceApplication.setPrefValue(StringConstants.book_count, allStats.qscnt);
		// 今日推荐数据缓存
		SpaceApplication.setPrefValue(StringConstants.today_update_book_kind_count, allStats.todaypzcnt);
		SpaceApplication.setPrefValue(StringConstants.today_update_book_count, allStats.todayqscnt);
	}

	/*
	 * 缓存今日推荐新刊
	 */
	private void cacheTodayNewBook() throws Exception {
		// 找到今日推荐的刊
		final List<bookbklistInfo> todayBooks = HttpApi.getTJBK_new();
		if (todayBooks != null) {
			bklistinfos_jrtj = todayBooks;
			// 重新设置缓存在Application里面的TJBKL
			SpaceApplication.tjbklistinfos = todayBooks;
			SpaceApplication.cache_book_bklist_info = todayBooks.get(0); // 第一刊的期刊信息缓存
			// 存本地数据库
			new Thread(new Runnable() {
				public void run() {
					// 获取今天的时间
					GregorianCalendar gc = new GregorianCalendar();
					int year = gc.get(Calendar.YEAR);
					// Calendar.MONTH counts from zero, so for 5 March the insert date text is
					// year-2-5, without zero padding.
					int month = gc.get(Calendar.MONTH);
					int day_of_month = gc.get(Calendar.DAY_OF_MONTH);
					String date = year + "-" + month + "-" + day_of_month;
					for (bookbklistInfo book : todayBooks) {
						TodayUpdateBookInfoDTO today_update_book = new TodayUpdateBookInfoDTO();
						today_update_book.setListid(book.listid); // 对于某一本刊的ID
						today_update_book.setQishu(book.qishu + ""); // 第几期
						today_update_book.setCoverPath(book.coverPath);
						today_update_book.setBkpath(book.bkpath); // 刊的虚拟路径
						today_update_book.setBkdz(book.bkdz);
						today_update_book.setInsertdate(date);
						// 设置最新数据的时间
						String updatedate = String.valueOf(book.getUpdatedate()).substring(0, 10);
						today_update_book.setUpdatetime(updatedate);
						// 设置免费字段
						today_update_book.setIfFree(book.IfFree + "");
						// 基本信息
						today_update_book.setBkmc(book.pzInfo.bkmc); // 刊名称
						today_update_book.setBkdh(book.pzInfo.bkdh); // 刊代号
						today_update_book.setBkpzid(book.pzInfo.bkpzid); // 刊品种id
						today_update_book.setSortid(book.pzInfo.sortid); // 类别id
						today_update_book.setSortmc(book.pzInfo.sortmc); // 类别名称
						today_update_book.setHints(book.pzInfo.hits + "");
						today_update_book.setDj(book.pzInfo.dj + ""); // 刊的单价
						today_update_book.setRank(book.pzInfo.rank + "");
						today_update_book.setLogoUrl(book.pzInfo.logoUrl); // 刊的logo地址
						today_update_book.setFreeType(book.FreeType);
						today_update_book.setCanDL(book.canDL + ""); // 设置可否下载字段
						// Deleting by listid before inserting keeps one row per issue when the
						// same issue is fetched again.
						today_update_book_dao.deleteBookInfo(getApplicationContext(), book.listid);
						today_update_book_dao.insertBookInfo(getApplicationContext(),
								today_update_book);
					}
					Log.e("今日推荐 catch to db", todayBooks.size() + "");
				}
			}).start();
		}
	}

	/*
	 * 封装UI更新结果 case 0:数据已就绪 case 99: 读缓存或者网络更新失败
	 */
	private Handler handler = new Handler() {

		// what 0 fills the counts and the gallery, 99 shows msg.obj as a toast, and 1 changes
		// nothing; every message then hides the progress bar, wires both buttons and restarts the
		// notice.
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			progress_xktj.setVisibility(View.GONE);

			final String today_update_book_kind_count = SpaceApplication
					.getPrefValue(StringConstants.today_update_book_kind_count);
			final String today_update_book_count = SpaceApplication
					.getPrefValue(StringConstants.today_update_book_count);
			if (msg.what == 0) {
				((TextView) findViewById(R.id.toolbar_tv_kind_count)).setText(today_update_book_kind_count);
				((TextView) findViewById(R.id.toolbar_tv_book_count)).setText(today_update_book_count);

				if (bklistinfos_jrtj != null && bklistinfos_jrtj.size() > 0) {
					try {
						// Exceptions while building the reflected covers are only printed, leaving
						// the gallery without an adapter.
						adapter.createReflectedImages(bklistinfos_jrtj);
						galleryFlow.setAdapter(adapter);
						// 从中间开始选中，两边都能滚动
						galleryFlow.setSelection(50);
						// Negative spacing makes neighbouring covers overlap.
						galleryFlow.setSpacing(-80);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {

			} else { // 99
				// Only message 99 carries a String in obj; any other what value reaches this cast
				// as well.
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}

			// 点击后进入快速阅览界面
			((Button) findViewById(R.id.jrxk)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An empty sortid together with the name "今日新刊" and today's counts is what
					// FlymPad_Activity receives for this screen.
					bookAllStats book = new bookAllStats();
					book.sortname = "今日新刊";
					book.sortid = ""; // sortid得为空
					book.qscnt = today_update_book_count;
					book.pzcnt = today_update_book_kind_count;
					FlymPad_Activity.startFlymActivity(XKTJ_Activity.this, book);
				}
			});
			((Button) findViewById(R.id.enter_home)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(XKTJ_Activity.this, QKJS_Activity.class);
					// Null until a list has been loaded, in which case the button does nothing.
					bookbklistInfo book_info = SpaceApplication.cache_book_bklist_info;
					if (book_info != null) {
						// 传一个对象到QKJS页面用
						if (book_info.pzInfo != null) {
							String dj = (book_info.pzInfo.dj).toString();
							book_info.pzInfo.setDj(dj);
						}
						if (book_info.readdate != null) {
							String readdate = String.valueOf(book_info.readdate).substring(0, 10);
							book_info.setReaddate(readdate);
						}
						if (book_info.updatedate != null) {
							String updatedate = String.valueOf(book_info.updatedate).substring(0, 10);
							book_info.setUpdatedate(updatedate);
						}
						intent.putExtra("book_info", book_info);
						startActivity(intent);
					}
				}
			});
			// 设置跑马灯效果
			tv_notice = (AutoScrollTextView) findViewById(R.id.tv_notice);
			// Text is read from preferences only; nothing in this screen writes it.
			String notice_catch = SpaceApplication.getPrefValue(StringConstants.today_system_notice_message);
			tv_notice.setText(notice_catch);
			// init comes before startScroll, which needs the window manager.
			tv_notice.init(getWindowManager());
			// 开始滚动
			tv_notice.startScroll();
		}
	};

	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show();
				// Each first press schedules a new task (a TimerTask runs only once); three
				// seconds later it clears isExit, so only a second press within that window exits.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
			} else {
				finish();
				// finish alone would only close this screen; System.exit ends the whole process.
				System.exit(0);
			}
		}
		// Returns false for every key, including back, so the event is never reported as consumed.
		return false;
	}

}
