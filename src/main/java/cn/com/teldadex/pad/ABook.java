/*
 * Shows a book fetched by its list id, either as a pager of single pages or as a two-page spread
 * in a BookLayout, chosen by the has_two_image boolean resource. onCreate reads the intent extras
 * and builds the views; a background thread fetches the book info and posts it to a main-thread
 * Handler, whose success path builds the contents and thumbnail menus, the spread pages, the pager
 * adapter and the page counter, then rewrites the local database row for the book. The current
 * page is held in mCurPos and in the shared SpaceApplication.mypage, which setupViews reads to
 * reopen at that page. Double taps open ReadBigPicActivity2, and tapping the page counter opens a
 * page-jump dialog.
 */
package cn.com.teldadex.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.teldadex.SpaceApplication;
import cn.com.teldadex.StringConstants;
import cn.com.teldadex.db.BookInfoDAO;
import cn.com.teldadex.db.BookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkmllist;
import cn.com.teldadex.ui.WebViewPager;
import cn.com.teldadex.utils.CleanUtil;

import com.raldavan.kind2_7.R;
import com.xiexj.ebook.BookLayout;
import com.xiexj.ebook.ImageDownloader;
import com.xiexj.ebook.PageContent;
import com.xiexj.ebook.SinglePage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own gesture listener; of the listener callbacks only onDown does any work.
 */
public class ABook extends FragmentActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Dialog ids for showDialog; onCreateDialog builds only DIALOG_PAGE and hands any other id to
	 * the superclass.
	 */
	public static final int DIALOG_PAGE = 10;
	public static final int DIALOG_TEXTSIZE = DIALOG_PAGE + 1;
	/**
	 * Message codes posted by LoadBookTask and read by mLoadBookHandler.
	 */
	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 3;
	private String listid = null;
	/**
	 * Static, so it is replaced by each new instance in onCreate.
	 */
	public static ImageDownloader ebookDownloader;
	private bookbkInfo book_info;
	/**
	 * Passed in as the "book_info" extra and used only to fill the database row in
	 * cache_readed_book_to_database.
	 */
	private bookbklistInfo book_bklist_info;
	/** 书头部标题 */
	private String title = "";
	/** 书籍封面地址 */
	private String fm_url = "";
	/** 书籍分类 */
	private String fenleititle = null;
	/** 书的地址 */
	private String bkdz = "";
	/**期数*/
	private String qishu = "";
	private BookPageAdapter book_page_adapter;

	private NavigationBar book_menu_view;
	private ViewSwitcher view_switcher;
	private WebViewPager view_pager;
	private ImageView Cover;
	private ImageView Back;
	/**
	 * 总页数
	 */
	private int mViewCount;
	/**
	 * 正在观看的页面位置
	 */
	private int mCurPos;
	/**
	 * Held so a new request or onDestroy can cancel the one still running.
	 */
	private GetTextInfoTask get_text_info_task;

	private View mLoadingView;
	private View mErrorView;

	private ImageView toolbar_iv_back;
	private ImageView toolbar_iv_menu;
	private ImageView toolbar_contents_iv;
	private TextView toolbar_current_page_textview;
	private TextView toolbar_book_name_textview;
	private TextView toolbar_book_qishu_textview;

	private List<SinglePage> page_list;
	private BookLayout bookLayout;

	/**
	 * Page numbers, as strings, of the contents entries; a page counts as having text only if its
	 * number appears here.
	 */
	private Set<String> book_menu_page_number_list;

	private GestureDetector detector;
	/**
	 * lastTick and doubleClick hold the tap state between onDown calls.
	 */
	private long lastTick;
	private boolean doubleClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_abook);
		ebookDownloader = ImageDownloader.getinstace(this);
		// The activity itself is the listener, so onDown and the other callbacks below receive the
		// detector's results.
		detector = new GestureDetector(this);

		// The starting intent must carry extras: getExtras returns null otherwise, and the reads
		// below would throw.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		fm_url = bundle.getString("fm_url");
		fenleititle = bundle.getString("fenleititle");
		listid = bundle.getString("listid");
		bkdz = bundle.getString("bkdz");
		qishu = bundle.getString("qishu");
		book_bklist_info = (bookbklistInfo) getIntent().getSerializableExtra(
				"book_info");

		// GetTextInfoTask.dialog is static, so a dialog from an earlier instance may still be
		// showing; it is resized to this window's visible frame less 100 pixels in each direction.
		if (GetTextInfoTask.dialog != null
				&& GetTextInfoTask.dialog.isShowing()) {
			WindowManager.LayoutParams params = GetTextInfoTask.dialog
					.getWindow().getAttributes();
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			params.width = rect.width() - 100;
			params.height = rect.height() - 100;
			GetTextInfoTask.dialog.getWindow().setAttributes(params);
		}

		// The views must exist before the book info arrives, since mReadedBookInfoDone fills them.
		initViews();
		if (book_info == null) {
			new LoadBookTask().start();
		} else {
			mReadedBookInfoDone();
		}
	}

	/**
	 * Same membership test as canShowTextView, but shown as the button's visibility.
	 */
	public void isshowtextview(int page, Button btn) {
		if (book_menu_page_number_list != null
				&& book_menu_page_number_list.contains(String.valueOf(page))) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}
	}

	public boolean canShowTextView(int page) {
		if (book_menu_page_number_list != null
				&& book_menu_page_number_list.contains(String.valueOf(page))) {
			return true;
		}
		return false;
	}

	public void showtextview(int page) {
		// Cancels any earlier request first, so at most one text request is tracked.
		CleanUtil.cancelTask(get_text_info_task);
		get_text_info_task = (GetTextInfoTask) new GetTextInfoTask(page, listid,
				this).execute();
	}

	private void initViews() {
		view_switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.content_view);

		book_menu_view = (NavigationBar) findViewById(R.id.read_book_contents);
		book_menu_view.setBookName(title);
		toolbar_iv_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolbar_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求的返回按钮被点击
				finish();
			}
		});

		toolbar_iv_menu = (ImageView) findViewById(R.id.toolbar_iv_menu);
		toolbar_iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the menu; any mode other than SHOW or HIDE leaves it unchanged.
				if (book_menu_view.mCurrentMode == NavigationBar.MODE.SHOW) {
					book_menu_view.close();
				} else if (book_menu_view.mCurrentMode == NavigationBar.MODE.HIDE) {
					book_menu_view.setVisibility(View.VISIBLE);
					book_menu_view.show();
				}
			}
		});

		view_pager = (WebViewPager) findViewById(R.id.view_pager);

		bookLayout = new BookLayout(this);

		// Each addView at index 1 pushes earlier children up, so the final order is Back, Cover,
		// bookLayout, and the spread draws over both placeholders.
		contentView.addView(bookLayout, 1);

		Cover = new ImageView(this);
		Back = new ImageView(this);

		contentView.addView(Cover, 1);
		Cover.setScaleType(ImageView.ScaleType.FIT_XY);
		contentView.addView(Back, 1);
		Back.setScaleType(ImageView.ScaleType.FIT_XY);

		// With attachToRoot true, inflate adds the layout to view_switcher and returns
		// view_switcher itself; the loading layout becomes its first child and the error layout
		// its second, so showNext moves from loading to error.
		mLoadingView = getLayoutInflater().inflate(R.layout.abook_loading,
				view_switcher, true);
		mErrorView = getLayoutInflater().inflate(R.layout.abook_error,
				view_switcher, true);
		toolbar_current_page_textview = (TextView) findViewById(R.id.tool_bar_current_page);
		toolbar_book_name_textview = (TextView) findViewById(R.id.tv_book_name);
		toolbar_book_qishu_textview = (TextView) findViewById(R.id.tv_book_qishu);

		toolbar_book_name_textview.setText(title);
		toolbar_book_qishu_textview.setText(qishu);
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views.
	 */
	private Handler mLoadBookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OK:
				book_info = (bookbkInfo) msg.obj;
				mReadedBookInfoDone();
				break;
			case MSG_ERROR:
				Toast.makeText(ABook.this, "加载失败", Toast.LENGTH_SHORT).show();
				 view_switcher.showNext();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener book_menu_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Entries carry a page number as a string and the jump target is one past it, e.g.
			// page "5" goes to 6 in either mode. If the resource lookup throws, the pager gets 5 /
			// 2 + 1 = 3.
			bookbkmllist content_item = ((bookbkmllist) parent
					.getAdapter().getItem(position));
			if (content_item != null) {
				try {
					if (getResources().getBoolean(R.bool.has_two_image)) {
						bookLayout.setCurrentPage(Integer
								.valueOf(content_item.page) + 1);
					} else {
						view_pager.setCurrentItem(Integer
								.valueOf(content_item.page) + 1);
					}
				} catch (Exception e) {
					view_pager.setCurrentItem(Integer
							.valueOf(content_item.page) / 2 + 1);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener thumb_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Thumbnail items are page numbers: the spread goes to page + 1 and the pager to page
			// - 1, e.g. 5 gives 6 or 4; if the resource lookup throws, the pager gets (5 + 1) / 2
			// = 3.
			Integer page = ((Integer) parent.getAdapter()
					.getItem(position));
			if (page != null) {
				try {
					if (getResources().getBoolean(R.bool.has_two_image)) {
						bookLayout.setCurrentPage(page + 1);
					} else {
						view_pager.setCurrentItem(page - 1);
					}
				} catch (Exception e) {

					view_pager
							.setCurrentItem((page + 1) / 2);
				}
			}
		}
	};

	private void mReadedBookInfoDone() {
		// 缓存书籍信息
		book_menu_page_number_list = new HashSet<String>();
		// The page set is filled first because the adapters and listeners set up next query it.
		for (bookbkmllist b : book_info.mllist) {
			book_menu_page_number_list.add(b.page);
		}

		setup_page_content();
		setupViews();

		cache_readed_book_to_database();
	}

	/**
	 * Runs the network call off the main thread; any exception posts MSG_ERROR instead of a
	 * result.
	 */
	private class LoadBookTask extends Thread {
		@Override
		public void run() {
			try {
				bookbkInfo bookinfo = HttpApi.getbkInfoByID(listid);
				mLoadBookHandler.sendMessage(mLoadBookHandler.obtainMessage(
						MSG_OK, bookinfo));

			} catch (Exception e) {
				mLoadBookHandler.sendEmptyMessage(MSG_ERROR);
				e.printStackTrace();
			}
		}
	}

	private void setup_page_content() {
		// Hides the loading/error switcher and shows the reading area.
		view_switcher.setVisibility(View.GONE);
		findViewById(R.id.content_view).setVisibility(View.VISIBLE);

		List<bookbkmllist> book_menu_item_list = book_info.mllist;
		NavMLAdapter contents_adapter = new NavMLAdapter(book_menu_item_list,
				getLayoutInflater());
		book_menu_view.setTitleAdapter(contents_adapter);

		NavThumAdapter thum_adapter = new NavThumAdapter(this,
				getLayoutInflater(), book_info.pages, book_info.py);
		thum_adapter.setBookDz(bkdz);
		thum_adapter.setBookPath(book_info.bkpath);
		book_menu_view.setThumailAdapter(thum_adapter);

		book_menu_view.setOnTitleClick(book_menu_click_listener);
		book_menu_view.setOnThumClick(thumb_click_listener);

		book_page_adapter = new BookPageAdapter(getSupportFragmentManager());
		book_page_adapter.setBookDz(bkdz);
		book_page_adapter.setBookPath(book_info.bkpath);
		book_page_adapter.setPy(book_info.py);
		book_page_adapter.setPages(book_info.pages);

		book_page_adapter.listid = listid;

		boolean isLeft = false;
		page_list = new ArrayList<SinglePage>();
		String baseURL = HttpApi.BOOKANURL + book_info.bkpath + "/books/"
				+ bkdz + "/pic";
		// Page images are numbered from 2, so i runs 2 to pages + 1. With 10 pages, i is 2..11:
		// 4..9 become content pages with id i and 2, 3, 10, 11 are covers. isLeft alternates from
		// false, so even i get false and odd i true.
		for (int i = 2; i < book_info.pages + 2; i++) {
			String imagePath = baseURL + i + "_small.jpg";
			PageContent page_content = new PageContent(this, imagePath,
					bookLayout);
			if (i > 3 && i < book_info.pages) {
				page_content.setContentPage(true);
				page_content.setContentId(i);
			} else {
				page_content.setCover(true);
			}
			SinglePage page = new SinglePage(this, isLeft, i, bookLayout,
					page_content);
			BookLayoutOnClick onDoubleClickListener = new BookLayoutOnClick();
			// Holds the base URL without a number; the click handler appends the page to build the
			// large image URL.
			onDoubleClickListener.imagePath = baseURL;
			onDoubleClickListener.page = i;
			onDoubleClickListener.py = book_info.py;

			page.setOnDoubleClickListener(onDoubleClickListener);
			page_list.add(page);
			if (isLeft) {
				isLeft = false;
			} else {
				isLeft = true;
			}
		}

		// Sizes each page at a 450:620 width-to-height ratio. Landscape 1280x720: height 720,
		// width (int) (450 * 720 / 620) = 522, left padding (1280 - 1044) / 2 = 118. Portrait
		// 720x1280: width 360, height 360 * 620 / 450 = 496, padding 0.
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		float height = rect.height();
		float width = rect.width();
		if ((width / height) > 1) {
			bookLayout.PAGE_HEIGHT = (int) height;
			bookLayout.PAGE_WIDTH = (int) (450 * height / 620);
		} else {
			bookLayout.PAGE_WIDTH = rect.width() / 2;
			bookLayout.PAGE_HEIGHT = bookLayout.PAGE_WIDTH * 620 / 450;
		}

		bookLayout.padding_left = (rect.width() - bookLayout.PAGE_WIDTH * 2) / 2;

		// The cached loading image fills both placeholders until the spread is drawn.
		String loading_img_url_catch = SpaceApplication
				.getPrefValue(StringConstants.logo_loading_img);
		SpaceApplication.imagedownloader.download(loading_img_url_catch, Cover);
		SpaceApplication.imagedownloader.download(loading_img_url_catch, Back);

		// Cover takes the left page slot and Back the right one, next to it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				bookLayout.PAGE_WIDTH, bookLayout.PAGE_HEIGHT);
		layoutParams.leftMargin = bookLayout.padding_left;
		Cover.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				bookLayout.PAGE_WIDTH, bookLayout.PAGE_HEIGHT);
		layoutParams1.leftMargin = bookLayout.padding_left
				+ bookLayout.PAGE_WIDTH;
		Back.setLayoutParams(layoutParams1);

		bookLayout.setPageList(page_list, -1);

	}

	private void setupViews() {
		// Both resource branches set one view per page and differ only in portrait: has_two_image
		// selects the spread, otherwise the pager.
		if (book_info != null) {
			try {
				if (getResources().getBoolean(R.bool.has_two_image)) {
					mViewCount = book_info.pages;
					book_page_adapter.setViewCount(mViewCount);
					book_page_adapter.setPortrait(false);
					view_pager.portrait = false;
				} else { // 大图模式

					mViewCount = book_info.pages;
					book_page_adapter.setViewCount(mViewCount);
					book_page_adapter.setPortrait(true);
					view_pager.portrait = true;
				}

				view_pager.setAdapter(book_page_adapter);
				view_pager.setCurrentItem(SpaceApplication.mypage);
			} catch (Exception e) {

				// Fallback when the resource lookup throws: one view per pair of pages, rounded
				// up, plus one. 9 pages give 5 + 1 = 6; 10 pages give 5 + 1 = 6.
				if (book_info.pages % 2 == 0) {
					mViewCount = book_info.pages / 2;
				} else {
					mViewCount = book_info.pages / 2 + 1;
				}
				mViewCount++;
				book_page_adapter.setViewCount(mViewCount);
				book_page_adapter.setPortrait(false);
				view_pager.portrait = false;
			}
			view_pager.setAdapter(book_page_adapter);

			// Only one display is visible, and it reopens at SpaceApplication.mypage.
			if (book_page_adapter.portrait) {
				view_pager.setVisibility(View.VISIBLE);
				view_pager.setCurrentItem(SpaceApplication.mypage);
				bookLayout.setVisibility(View.GONE);
				Cover.setVisibility(View.GONE);
				Back.setVisibility(View.GONE);
			} else {
				bookLayout.setVisibility(View.VISIBLE);
				view_pager.setVisibility(View.GONE);
				Cover.setVisibility(View.VISIBLE);
				Back.setVisibility(View.VISIBLE);
				bookLayout.setCurrentPage(SpaceApplication.mypage);
			}

			// Both listeners keep mCurPos, the shared page and the counter in step; the counter is
			// 1-based, so position 0 of 20 reads "1/20".
			bookLayout
					.setOnPageChangeListener(new BookLayout.OnPageChangeListener() {
						@Override
						public void onChanged(int newPage) {
							book_menu_view.close();
							mCurPos = newPage;
							SpaceApplication.mypage = newPage;
							toolbar_current_page_textview
									.setText(String.valueOf(mCurPos + 1) + "/"
											+ mViewCount);
						}
					});

			// Taken from the pager even when the spread is showing.
			SpaceApplication.mypage = mCurPos = view_pager.getCurrentItem();

			view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageSelected(int position) {
					book_menu_view.close();
					mCurPos = position;
					SpaceApplication.mypage = mCurPos;
					toolbar_current_page_textview
							.setText(String.valueOf(mCurPos + 1) + "/"
									+ mViewCount);
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {
				}
			});
			toolbar_current_page_textview.setText(String.valueOf(mCurPos + 1)
					+ "/" + mViewCount);

			toolbar_current_page_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_PAGE);
				}
			});
		}

	}

	/**
	 * Per-page double-click detector: a second click within 500 ms of the first opens the large
	 * image, then resets so a third click starts a new pair.
	 */
	private class BookLayoutOnClick implements View.OnClickListener {
		private boolean doubleClick;
		private long lastTick;
		public String imagePath;
		private int page;
		private int py;

		@Override
		public void onClick(View v) {
			long nowTick = SystemClock.elapsedRealtime();
			if (doubleClick && ((nowTick - lastTick) < 500)) {
				// The text check uses one less than the image number, e.g. image 6 checks contents
				// page "5".
				browerBigPic(imagePath + page, canShowTextView(page - 1));
				doubleClick = false;
			} else {
				doubleClick = true;
			}
			lastTick = nowTick;
		}

		private void browerBigPic(final String url, final boolean textRead) {
			Intent intent = new Intent(ABook.this, ReadBigPicActivity2.class);
			intent.putExtra("bookurl", url);
			intent.putExtra("textRead", textRead);
			intent.putExtra("page", page);
			intent.putExtra("listid", listid);

			startActivity(intent);
		}
	}

	/**
	 * 保存信息到数据库
	 */
	public void cache_readed_book_to_database() {
		// Rebuilds the stored record for this book: the row for listid is removed and a new one
		// inserted. book_bklist_info and its pzInfo must be set, since their fields are read
		// directly.
		BookInfoDAO book_dao = new BookInfoDAO();

		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence + 1. No field is zero-padded.
		String date = year + "-" + month + "-" + day;

		BookInfoDTO book_info_dto = new BookInfoDTO();
		book_info_dto.setListid(book_bklist_info.listid);
		book_info_dto.setQishu(book_bklist_info.qishu + "");
		book_info_dto.setCoverPath(book_bklist_info.coverPath);
		book_info_dto.setBkpath(book_bklist_info.bkpath);
		book_info_dto.setBkdz(book_bklist_info.bkdz);
		book_info_dto.setInsertdate(date);
		// Keeps the date part; a missing or shorter update date is stored as it is.
		String updatedate = book_bklist_info.getUpdatedate();
		if (updatedate != null && updatedate.length() >= 10) {
			updatedate = updatedate.substring(0, 10);
		}
		book_info_dto.setUpdatetime(updatedate);
		book_info_dto.setIfFree(book_bklist_info.IfFree + "");
		book_info_dto.setBkmc(book_bklist_info.pzInfo.bkmc);
		book_info_dto.setBkdh(book_bklist_info.pzInfo.bkdh);
		book_info_dto.setBkpzid(book_bklist_info.pzInfo.bkpzid);
		book_info_dto.setSortid(book_bklist_info.pzInfo.sortid);
		book_info_dto.setSortmc(book_bklist_info.pzInfo.sortmc);
		book_info_dto.setHints(book_bklist_info.pzInfo.hits + "");
		book_info_dto.setDj(book_bklist_info.pzInfo.dj + "");
		book_info_dto.setRank(book_bklist_info.pzInfo.rank + "");
		book_info_dto.setLogoUrl(book_bklist_info.pzInfo.logoUrl);
		book_info_dto.setFreeType(book_bklist_info.FreeType);
		book_info_dto.setCanDL(book_bklist_info.canDL + "");
		// Delete before insert keeps a single row per listid.
		book_dao.deleteBookInfo(getApplicationContext(), listid);
		book_dao.insertBookInfo(getApplicationContext(), book_info_dto);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the menu first; only if it does not consume the key does the activity
			// handle it.
			if (book_menu_view.onBackPressed()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Called only when the activity handles orientation changes itself. setupViews then sets
	 * portrait again from has_two_image, which is resolved for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		book_page_adapter.setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViews();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupViews();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the text request so it does not outlive the activity.
		CleanUtil.cancelTask(get_text_info_task);
		super.onDestroy();
	}

	/**
	 * 页码跳转对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds this once per id and reuses it, so the field keeps the last number
		// typed.
		Dialog alertDialog;
		switch (id) {
		case DIALOG_PAGE:
			final View layout = getLayoutInflater().inflate(R.layout.editnum,
					null);
			final EditText etnum = (EditText) layout.findViewById(R.id.num);
			alertDialog = new AlertDialog.Builder(this)
					.setTitle("跳转到")
					.setView(layout)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int page = 0;
									try {
										page = Integer.parseInt(etnum.getText()
												.toString());
									} catch (Exception e) {

									}
									// Empty or non-numeric input leaves page at 0, which asks for
									// item -1; ViewPager clamps that to the first page. Values
									// past the end are cut to the last view. The shown view moves:
									// the pager, or else the spread.
									if (page >= mViewCount)
										page = mViewCount;

									if (book_page_adapter.portrait)
										view_pager.setCurrentItem(page - 1);
									else
										bookLayout.setCurrentPage(page - 1);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	/**
	 * Contract for the navigation bar's back handling: returns true when it consumed the key.
	 */
	public interface OnBackListener {
		/***
		 * 按下返回键<br>
		 * 当有菜单时隐藏菜单 关闭窗口
		 * 
		 * @return 是否消费掉该事件
		 */
		public boolean onBackPressed();
	}

	/**
	 * Double-tap detector with a 200 ms window, acting only in pager mode. The large image index
	 * is mCurPos + 2, matching pager position 0 to image 2; e.g. position 3 opens image 5 and
	 * checks contents page "2". Returns false so touch handling continues.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// elapsedRealtime counts real elapsed time, so the 200 threshold is in real milliseconds.
		long nowTick = SystemClock.elapsedRealtime();
		if (doubleClick && ((nowTick - lastTick) < 200)) {
			if (book_page_adapter != null && book_page_adapter.portrait) {
				Intent intent = new Intent(this, ReadBigPicActivity2.class);
				intent.putExtra("bookurl", HttpApi.BOOKANURL + book_info.bkpath
						+ "/books/" + bkdz + "/pic" + (mCurPos + 2));
				intent.putExtra("textRead",
						canShowTextView(mCurPos - 1));
				intent.putExtra("page", mCurPos);
				intent.putExtra("listid", listid);
				startActivity(intent);
			}
			doubleClick = false;
		} else {
			doubleClick = true;
		}
		lastTick = nowTick;
		return false;
	}

	/**
	 * Views get each event first; the detector then sees it whatever they did, and its result is
	 * returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	/**
	 * Reached only for events that no view consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * The remaining gesture callbacks do nothing and return false, leaving those gestures to the
	 * views.
	 */
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}
