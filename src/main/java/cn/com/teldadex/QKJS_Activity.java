/*
 * Shows the detail screen for one periodical issue, read from the launching intent's "book_info"
 * extra. From it the user can favourite the issue, read it online, download it or pick another
 * past issue. onCreate wires the toolbars and buttons, then setSelectBookInfo fills the header
 * views, reads the favourite state from the local database and starts background work that writes
 * the full book record and the read and download allowances into shared fields. getOutDateBookList
 * fills a year-grouped list of past issues, from the local cache when it has rows and otherwise
 * from the network one year at a time, caching each year as it arrives. Choosing an issue in a
 * year row resets the shared state and runs setSelectBookInfo again, while onDestroy cancels the
 * registered tasks.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.db.DownloadBookInfoDAO;
import cn.com.teldadex.db.FavouriteBookInfoDAO;
import cn.com.teldadex.db.FavouriteBookInfoDTO;
import cn.com.teldadex.db.OutdateBookInfoDAO;
import cn.com.teldadex.db.OutdateBookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pad.ABook;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkpzInfo;
import cn.com.teldadex.ui.AutoScrollTextView;
import cn.com.teldadex.utils.CleanUtil;
import cn.com.teldadex.utils.TaskManager;

import com.common.download.activities.DownloadListActivity;
import com.devsmart.android.ui.HorizontalListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the item-click listener for every year row's horizontal list and as the click listener
 * for the logo view, so both callbacks below are shared by all rows.
 */
public class QKJS_Activity extends BaseActivity implements OnItemClickListener, OnClickListener {
	private View toolBar_bottom_shouye;
	private View toolBar_bottom_fenlei;
	private View toolBar_bottom_tuijian;
	private View toolBar_bottom_setting;
	private View toolBar_bottom_home;

	private AutoScrollTextView tv_notice;
	private ImageView iv_org_logo;
	// 屏幕旋转后刷新列表
	private MyHandler mhandler;

	// 标题栏上的按钮
	ImageView toolBar_top_delete;// 删除按钮
	TextView toolBar_top_book_name;// 标题文字栏
	ImageView toolBar_top_back;// 返回一级菜单按钮
	ImageView toolBar_top_search;// 搜索按钮
	ImageView toolBar_top_setting;// 设置按钮

	private TextView qkjs_read_btn;
	private Button qkjs_download_btn;
	private ImageView iv_qkjs_star;

	private ProgressBar progress_qkjs;

	private OutdateBookInfoDAO outdate_book_list_dao;// 刊物过期期刊数据库
	private FavouriteBookInfoDAO favourite_book_dao;// 收藏刊物数据库
	/**
	 * The issue currently shown, replaced on each selection; the read, download, favourite and
	 * logo paths all read their fields from it.
	 */
	private bookbklistInfo book_list_info;

	private TextView tv_book_title;
	private TextView tv_book_number;
	private TextView tv_browser_count;
	private TextView tv_update_date;
	private TextView tv_price;
	private TextView tv_book_category; 
	private ImageView iv_front_cover; 

	private ImageView iv_book_free_logo_today;
	private ImageView iv_book_free_logo_hour;

	// 期刊列表
	private List<ArrayList<bookbklistInfo>> galleryList;
	private ListView lv_qkjs_list;
	/**
	 * Key of the shown issue: the favourites database, the allowance calls and LoadBookTask all
	 * use it, so it must change together with book_list_info.
	 */
	private String list_id;
	/**
	 * Set only when launched with ACTION_FROM_XKTJ; the back key then opens Home_Activity before
	 * this screen finishes.
	 */
	private boolean fromxktj = false;
	/**
	 * Full record of the shown issue, written later from LoadBookTask's thread; null until that
	 * arrives, and go_download_book does nothing while it is null.
	 */
	private bookbkInfo current_reading_book_info;

	private MyAdapter adapter;
	
	private boolean isFavouriteBook = false;// 判断是否是收藏期刊
	public final static String ACTION_FROM_XKTJ = "cn.com.teldadex.mobile.qkjs.fromxktj";
	private int can_read_pages = 0 ;//能够阅读的页数，0的时候可以直接阅读
 	/**
 	 * Stays -1 until GetCanReadDownloadTask stores the server value; only 0 lets a download start,
 	 * so before the reply a logged-in user gets the purchase dialog.
 	 */
 	private int can_download = -1 ;

	/**
	 * Holds the async tasks started here so onDestroy can cancel them together through cancleAll.
	 */
	private TaskManager mTaskManager = new TaskManager();
	
	/**
	 * 刊物介绍名称的调用startActivity方式
	 * 
	 * @param act
	 * @param listid
	 * @param backTitle
	 */
	public static void startQKJS_Activity(Activity act, String listid,
			String backTitle) {

		// Sends the id and the back title as the string extras "listid" and "backString".
		final Intent intent = new Intent(act, QKJS_Activity.class);
		intent.putExtra("listid", listid);
		intent.putExtra("backString", backTitle);
		act.startActivity(intent);
	}



	@Override
	protected void onStart() {
	   	super.onStart();
	   	EasyTracker.getInstance().activityStart(this);
	}



	@Override
	protected void onStop() {
		super.onStop();
		// Drops a refresh still pending from onConfigurationChanged so the handler does not touch
		// the list after the screen stops.
		mhandler.removeMessages(1);
	    EasyTracker.getInstance().activityStop(this);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Created first because onStop, onDestroy and onConfigurationChanged all use the handler.
		mhandler = new MyHandler();
		
		Intent intent = getIntent();
		if(ACTION_FROM_XKTJ.equals(intent.getAction())){
			fromxktj = true;
		}

		setContentView(R.layout.activity_qkjs);
		
		// 显示滚动公告
		tv_notice = (AutoScrollTextView) findViewById(R.id.tv_notice);
		// The notice text comes from a stored preference; the view is given the window manager
		// before scrolling starts.
		String notice_catch = SpaceApplication.getPrefValue(StringConstants.today_system_notice_message);
		tv_notice.setText(notice_catch);
		tv_notice.init(getWindowManager());
		tv_notice.startScroll();
		
		// 底部工具栏
		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);
		
		// Marks the category tab as the current screen; its click listener below is empty, so
		// tapping it keeps the user here.
		toolBar_bottom_fenlei.setBackgroundResource(R.color.background_grey);
		
		// 底部工具栏－设置
		toolBar_bottom_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QKJS_Activity.this, Setting_Activity.class);
				startActivity(intent);
				// Each bottom and top navigation target finishes this screen after starting the
				// next one, so it does not stay on the back stack.
				finish(); 
			}
		});
		// 底部工具栏－首页
		toolBar_bottom_shouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QKJS_Activity.this, XKTJ_Activity.class);
				startActivity(intent);
				finish();
			}
		});
		// 底部工具栏－分类
		toolBar_bottom_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 底部工具栏－推荐
		toolBar_bottom_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QKJS_Activity.this, TJPM_Activity.class);
				startActivity(intent);
				finish();
			}
		});

		// 底部工具栏－主页
		toolBar_bottom_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QKJS_Activity.this, Home_Activity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// 显示头部log图片
		iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		String org_logo_url = SpaceApplication.getPrefValue(StringConstants.logo_mag_logo);
		// The logo is fetched only when a logo URL has been stored.
		if (org_logo_url != null) {
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}

		// 上方导航
		toolBar_top_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolBar_top_delete = (ImageView) findViewById(R.id.toolbar_iv_delete);
		toolBar_top_search = (ImageView) findViewById(R.id.toolbar_iv_search);
		toolBar_top_setting = (ImageView) findViewById(R.id.toolbar_iv_setting);
		
		// 上方导航
		toolBar_top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 上方导航
		toolBar_top_delete.setOnClickListener(new OnClickListener() {
			// Tapping the delete button has no effect on this screen.
			@Override
			public void onClick(View v) {
			}
		});
		// 上方导航
		toolBar_top_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QKJS_Activity.this, Search_Activity.class);
				startActivity(intent);
				finish();
			}
		});
		// 上方导航
		toolBar_top_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QKJS_Activity.this, Setting_Activity.class);
				startActivity(intent);
				finish(); 
			}
		});
		
		
		iv_qkjs_star = (ImageView) findViewById(R.id.qkjs_star);
		// 收藏 
		iv_qkjs_star.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the favourite: an analytics event is sent, the flag flips before the
				// database call, and the star image changes only when that call reports success.
				if (isFavouriteBook) {
					Tracker easyTracker = EasyTracker.getTracker(); 
					if(easyTracker != null){
						easyTracker.sendEvent("ui_action","button_press" ,"取消收藏", (long)1); 
					}
					// 设置不是收藏期刊
					isFavouriteBook = false;
					// 删除收藏记录
					boolean deleteSuccess = deleteFavouriteBookRecord();
					if (deleteSuccess) {
						iv_qkjs_star.setBackgroundResource(R.drawable.new_favor_disabled);
					}
				} else {
					Tracker easyTracker = EasyTracker.getTracker(); 
					if(easyTracker != null){
						easyTracker.sendEvent("ui_action","button_press" ,"收藏", (long)1); 
					}
					// 设置是收藏期刊
					isFavouriteBook = true;
					// 添加收藏记录
					boolean addSuccess = addFavouriteBookRecord();
					if (addSuccess) {
						iv_qkjs_star.setBackgroundResource(R.drawable.new_favor);
					}
				}
			}
		});
		
		
		// 立即阅读
		qkjs_read_btn = (TextView) findViewById(R.id.qkjs_read_btn);
		qkjs_read_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Not logged in gives a dialog to log in or read anyway; logged in with
				// can_read_pages 0 opens the reader directly; otherwise a dialog offers buying or
				// reading anyway.
				boolean validate = check_user_validate(); 
				if(!validate){//用户没有登录
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QKJS_Activity.this);
	 				String title =  QKJS_Activity.this.getResources().getString(R.string.read_control_notice);
	 				alertDialogBuilder.setTitle(title); 
					String msg =  QKJS_Activity.this.getResources().getString(R.string.read_control_not_login);
					// Puts the allowance into the resource string as text, so can_read_pages 5 is
					// formatted as "5".
					msg = String.format(msg, ""+can_read_pages);
					String go_login =  QKJS_Activity.this.getResources().getString(R.string.read_control_login);
					String go_read =  QKJS_Activity.this.getResources().getString(R.string.read_control_read);
	 
					alertDialogBuilder.setMessage(msg)
					        .setCancelable(true)
					        .setPositiveButton(go_login,
							        new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int id) { 
									            	   Intent intent = new Intent(QKJS_Activity.this, Login_Activity.class);  
									   				startActivity(intent); 
								            
								            }
							        }) 
					        .setNegativeButton(go_read,
							        new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int id) {  
								            	go_read_book();
							            }
							        });
	 
					AlertDialog alertDialog = alertDialogBuilder.create(); 
					  
					alertDialog.show(); 

				}else {//用户已经登录
				    // can_read_pages starts at 0 and keeps its old value when the allowance call
				    // throws, so until a nonzero reply arrives a logged-in user reads without a
				    // dialog.
				    if(can_read_pages == 0){//能够免费读该期
				    	go_read_book();
				    }else {//不能免费读
				    	

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QKJS_Activity.this);
		 				String title =  QKJS_Activity.this.getResources().getString(R.string.read_control_notice);
		 				alertDialogBuilder.setTitle(title); 
						String msg =  QKJS_Activity.this.getResources().getString(R.string.read_control_not_buy);
						msg = String.format(msg, ""+can_read_pages);
						String go_buy =  QKJS_Activity.this.getResources().getString(R.string.read_contro_go_buy);
						String go_read =  QKJS_Activity.this.getResources().getString(R.string.read_control_read);
		 
						alertDialogBuilder.setMessage(msg)
						        .setCancelable(true)
						        .setPositiveButton(go_buy,
								        new DialogInterface.OnClickListener() {
									            @Override
									            public void onClick(DialogInterface dialog, int id) { 
									            	   Intent intent = new Intent(QKJS_Activity.this, Home_Activity.class);  
									 				  startActivity(intent); 
									 				  finish(); 
									            
									            }
								        }) 
						        .setNegativeButton(go_read,
								        new DialogInterface.OnClickListener() {
									            @Override
									            public void onClick(DialogInterface dialog, int id) {  
									            	go_read_book();
								            }
								        });
		 
						AlertDialog alertDialog = alertDialogBuilder.create(); 
						  
						alertDialog.show(); 
				    }
					
				}
					
			} 
		});
		
		// 下载
		qkjs_download_btn = (Button) findViewById(R.id.qkjs_download_btn);
		qkjs_download_btn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Not logged in gives a login or cancel dialog; logged in with can_download 0
				// queues the download; any other value, including the initial -1, shows the
				// purchase dialog.
				boolean validate = check_user_validate(); 
				if(!validate){//用户没有登录
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QKJS_Activity.this);
	 				String title =  QKJS_Activity.this.getResources().getString(R.string.read_control_notice);
	 				alertDialogBuilder.setTitle(title); 
					String msg =  QKJS_Activity.this.getResources().getString(R.string.read_control_not_login_download);
					String go_login =  QKJS_Activity.this.getResources().getString(R.string.read_control_login);
					String go_cancel =  QKJS_Activity.this.getResources().getString(R.string.read_control_cancel);
	 
					alertDialogBuilder.setMessage(msg)
					        .setCancelable(true)
					        .setPositiveButton(go_login,
							        new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int id) { 
									            	   Intent intent = new Intent(QKJS_Activity.this, Login_Activity.class);  
									   				startActivity(intent); 
								            
								            }
							        }) 
					        .setNegativeButton(go_cancel,
							        new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int id) {  
								            	dialog.dismiss(); 
							            }
							        });
	 
					AlertDialog alertDialog = alertDialogBuilder.create(); 
					  
					alertDialog.show(); 

				}else {//用户已经登录
				    if(can_download == 0){//能够下载
				    	go_download_book();
				    }else {//不能下载
				    	

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QKJS_Activity.this);
		 				String title =  QKJS_Activity.this.getResources().getString(R.string.read_control_notice);
		 				alertDialogBuilder.setTitle(title); 
						String msg =  QKJS_Activity.this.getResources().getString(R.string.read_control_not_buy_download);
						String go_cancel =  QKJS_Activity.this.getResources().getString(R.string.read_control_cancel);
						String go_buy =  QKJS_Activity.this.getResources().getString(R.string.read_contro_go_buy);
		 
						alertDialogBuilder.setMessage(msg)
						        .setCancelable(true)
						        .setPositiveButton(go_cancel,
								        new DialogInterface.OnClickListener() {
									            @Override
									            public void onClick(DialogInterface dialog, int id) { 
									            	  dialog.dismiss();
									            
									            }
								        }) 
						        .setNegativeButton(go_buy,
								        new DialogInterface.OnClickListener() {
									            @Override
									            public void onClick(DialogInterface dialog, int id) { 
									            	// Login is checked again when the buy button is
									            	// pressed; without a valid user only a short toast
									            	// is shown.
									            	boolean isValidate = check_user_validate();
									            	if(isValidate){
									            	 	Intent intent = new Intent(QKJS_Activity.this, Buy_Activity.class);
														startActivity(intent);
									            	}else{
									            		Toast.makeText(QKJS_Activity.this, "请先登录", Toast.LENGTH_SHORT).show();
									            		
									            	}
								            }
								        });
		 
						AlertDialog alertDialog = alertDialogBuilder.create(); 
						  
						alertDialog.show(); 
				    }
					
				}
					 
				
			}
		});

		// 获取屏幕分辨率
		metrics = new DisplayMetrics();
		// The metrics object filled here is refreshed in place by MyHandler after a configuration
		// change.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 收藏数据库
		favourite_book_dao = new FavouriteBookInfoDAO();
		outdate_book_list_dao = new OutdateBookInfoDAO();

		progress_qkjs = (ProgressBar) findViewById(R.id.progress_qkjs);

		// 标题文字
		toolBar_top_book_name = (TextView) findViewById(R.id.toolbar_tv_kind);
		toolBar_top_book_name.setVisibility(View.GONE);

		// 书名
		tv_book_title = (TextView) findViewById(R.id.tv_qkjs_name);
		// 期数
		tv_book_number = (TextView) findViewById(R.id.tv_qkjs_number);
		// 浏览量
		tv_browser_count = (TextView) findViewById(R.id.tv_qkjs_browser_count);
		// 更新时间
		tv_update_date = (TextView) findViewById(R.id.tv_qkjs_update_time);
		// 价格
		tv_price = (TextView) findViewById(R.id.tv_qkjs_price);
		// 种类
		tv_book_category = (TextView) findViewById(R.id.tv_qkjs_kind);
		iv_front_cover = (ImageView) findViewById(R.id.iv_qkjs_front_cover);
		iv_book_free_logo_today = (ImageView) findViewById(R.id.iv_book_free_logo_today);
		iv_book_free_logo_hour = (ImageView) findViewById(R.id.iv_book_free_logo_hour);
		// The logo click is handled by this activity's onClick, which opens ABook for the shown
		// issue.
		findViewById(R.id.iv_logourl).setOnClickListener(this); // 点击logo进入ABook

		// 期刊列表
		lv_qkjs_list = (ListView) findViewById(R.id.lv_qkjs_list);
		
		// An empty adapter keeps the list valid until past issues arrive; both process_outdate
		// methods later replace it with a filled one.
		lv_qkjs_list.setAdapter(adapter = new MyAdapter(this));// 添加适配器
	 

		// 获得点击的刊物信息
		
		book_list_info = (bookbklistInfo)getIntent().getSerializableExtra("book_info") ;
		// list_id must be set before setSelectBookInfo, because the favourites query and the
		// network tasks started there use it.
		list_id = book_list_info .listid ;
		// 显示所选刊物信息
		setSelectBookInfo(book_list_info); 
		// 获得过期的刊物
		getOutDateBookList();
	}



	/**
	 * 检测当前用户登录状况，还有权限
	 * @return
	 */
	private boolean check_user_validate() {
		// True only when a cached user exists and its IsValid flag is set; the read, download and
		// buy paths use this as the login check.
		boolean validate = false ;
		User user = SpaceApplication.cache_user ;
	    if(user != null &&user.IsValid){
	    	validate = true ;
	    }
		return validate;
	}



	/**
	 * Calls HttpApi.getCanRead_New for list_id and stores the value in can_read_pages only when
	 * the call returns; if it throws, 0 is returned and the field is left unchanged.
	 */
	private int get_can_read_pages() {
		int result = 0 ;
		try {
			result = HttpApi.getCanRead_New(list_id);
			can_read_pages = result ;
			Log.e("QKJS_Activity" , "can read pages = "+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Like get_can_read_pages but for the download allowance, and it only returns the value
	 * without storing it in can_download; 0 is returned when the call throws.
	 */
	private int get_can_download() {
		int result = 0 ;
		try {
			result = HttpApi.getCanDL(list_id);  
 			Log.e("QKJS_Activity" , "can download = "+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}


	/**
	 * Sends an analytics event, then opens QKSY_Activity for the shown issue with its id, titles,
	 * address, issue number, cover and the whole record, and finishes this screen.
	 */
	private void go_read_book() {
		Tracker easyTracker = EasyTracker.getTracker(); 
		if(easyTracker != null){
			easyTracker.sendEvent("ui_action","button_press" ,"在线阅读", (long)1); 
		}
		if (book_list_info != null) {
			Intent intent = new Intent(getApplicationContext(), QKSY_Activity.class);
			intent.putExtra("listid", book_list_info.listid);
			intent.putExtra("fenleititle", book_list_info.pzInfo.sortmc + book_list_info.qishu);
			intent.putExtra("bkdz", book_list_info.bkdz);
			intent.putExtra("title", book_list_info.pzInfo.bkmc);
			intent.putExtra("qishu", String.valueOf(book_list_info.qishu));
			intent.putExtra("fm_url", book_list_info.coverPath);

			// 价格
			if (book_list_info.pzInfo != null) {
				// Replaces the price with its toString() form before the record is put into the
				// intent.
				String dj = book_list_info.pzInfo.dj.toString();
				book_list_info.pzInfo.setDj(dj);
			}
			// 阅读时间只保留日期
			if (book_list_info.readdate != null) {
				String readdate = String.valueOf(book_list_info.readdate).substring(0, 10);
				book_list_info.setReaddate(readdate);
			}
			// 更新时间只保留日期
			if (book_list_info.updatedate != null && book_list_info.updatedate.length() >= 10) {
				String updatedate = String.valueOf(book_list_info.updatedate).substring(0, 10);
				book_list_info.setUpdatedate(updatedate);
			}
			intent.putExtra("book_info", book_list_info);
			// Passes the read allowance so the reader receives the same page limit this screen
			// used.
			intent.putExtra("can_read_pages", can_read_pages);
			// Resets the shared SpaceApplication.mypage to 0 before the reader opens, as the logo
			// path also does.
			SpaceApplication.mypage = 0;
			startActivity(intent);
			finish();
		}
	}
 
	/**
	 * Queues a download of the shown issue through the download service and opens the download
	 * list; it requires the full record from LoadBookTask and stops with a toast when the local
	 * download table already has the issue.
	 */
	private void go_download_book() {
		Tracker easyTracker = EasyTracker.getTracker(); 
		if(easyTracker != null){
			easyTracker.sendEvent("ui_action","button_press" ,"下载", (long)1); 
		}
		if (current_reading_book_info != null) {
			DownloadBookInfoDAO download_book_dao = new DownloadBookInfoDAO();
			// The lookup uses the full record's listid together with the cover path of the shown
			// list entry.
			boolean exist = download_book_dao.queryBookInfo(QKJS_Activity.this, current_reading_book_info.listid, book_list_info.getCoverPath());
			if (exist) {
				Toast.makeText(QKJS_Activity.this, "本期刊已经下载", Toast.LENGTH_SHORT).show();
			} else {
				// Passes the last page's zero-based index, so a 48-page issue asks
				// pdfIndexForPageIndex for page 47; the result is sent as pdf_file_size.
				int pdf_file_size = current_reading_book_info.pdfIndexForPageIndex(current_reading_book_info.pages-1);
				// Page images are fetched under the record's URL prefix plus the issue address
				// plus "/pic".
				String base_url = current_reading_book_info.urlPrefix + book_list_info.bkdz + "/pic";
				// 开始下载
				Intent download_intent = new Intent("com.common.download.services.IDownloadService");
				download_intent.setPackage(getPackageName()); // 5.0起服务Intent须指明应用

				download_intent.putExtra("type", 6);
				download_intent.putExtra("url", base_url);
				download_intent.putExtra("book_page_num", current_reading_book_info.pages);
				download_intent.putExtra("pdf_file_size", pdf_file_size);
				download_intent.putExtra("listid", list_id);
				download_intent.putExtra("bkdz", book_list_info.bkdz);
				download_intent.putExtra("url_prefix", current_reading_book_info.urlPrefix);
				download_intent.putExtra("fm_url", book_list_info.coverPath);
				download_intent.putExtra("title", book_list_info.pzInfo.bkmc);
				download_intent.putExtra("qishu", book_list_info.qishu + "");

				// 价格
				if (book_list_info.pzInfo != null) {
					String dj = book_list_info.pzInfo.dj.toString();
					book_list_info.pzInfo.setDj(dj);
				}
				// 阅读时间只保留日期
				if (book_list_info.readdate != null) {
					String readdate = String.valueOf(book_list_info.readdate).substring(0, 10);
					book_list_info.setReaddate(readdate);
				}
				// 更新时间只保留日期
				if (book_list_info.updatedate != null && book_list_info.updatedate.length() >= 10) {
					String updatedate = String.valueOf(book_list_info.updatedate).substring(0, 10);
					book_list_info.setUpdatedate(updatedate);
				}
				download_intent.putExtra("book_info", book_list_info);
				startService(download_intent); 
				// 跳转到下载列表
				Intent intent = new Intent(getApplicationContext(), DownloadListActivity.class);
				startActivity(intent);
				Toast.makeText(QKJS_Activity.this, "已经加入下载队列", Toast.LENGTH_SHORT).show();
				finish();

			}
		}
	
	}

	

	/**
	 * 从网络上获得期刊信息及阅读、下载权限
	 */
	private GetBookInfoBylistidTask get_book_info_by_list_id_task ;
	/**
	 * Starts the record and allowance tasks only when list_id is non-empty and CleanUtil reports
	 * the previous record task as finished, so a repeat call while it runs starts neither task.
	 */
	private void getBookInfoByListId() { 
	 	
		if(!TextUtils.isEmpty(list_id) &&  CleanUtil.isAsynctaskFinished(get_book_info_by_list_id_task)){

			get_book_info_by_list_id_task = new GetBookInfoBylistidTask();
			get_book_info_by_list_id_task .execute();
			GetCanReadDownloadTask get_can_read_download_task = new GetCanReadDownloadTask() ;
			get_can_read_download_task.execute();
 			// Only the record task is registered with mTaskManager; the allowance task is not
 			// cancelled in onDestroy.
 			this.mTaskManager.addTask(get_book_info_by_list_id_task) ;
		}
	} 


 

	/**
	 * 设置所选刊物信息
	 * 
	 * @param book_list_info
	 */
	private boolean first = true ;
	DisplayMetrics metrics ;
	/**
	 * The parameter shadows the field of the same name, and the first line copies it into the
	 * field so the later helpers see the new issue.
	 */
	@SuppressWarnings("hiding")
	private void setSelectBookInfo(bookbklistInfo book_list_info) {

		this.book_list_info = book_list_info ;
		 
		tv_book_title.setText(book_list_info.pzInfo.bkmc);
		tv_book_number.setText(String.valueOf(book_list_info.qishu));
		tv_browser_count.setText(String.valueOf(book_list_info.pzInfo.hits));
		String updatedate = String.valueOf(book_list_info.updatedate);
		if(updatedate != null &&  updatedate.length() >= 10){
			updatedate = updatedate.substring(0,10);
		}
		tv_update_date.setText(updatedate); 
		tv_price.setText(String.valueOf(book_list_info.pzInfo.dj));
		tv_book_category.setText(String.valueOf(book_list_info.pzInfo.sortmc));
		SpaceApplication.imagedownloader.download(book_list_info.coverPath, iv_front_cover); 
		// The download button is shown only when the list entry marks the issue as downloadable.
		if(book_list_info.canDL){// 可下载刊物
			qkjs_download_btn.setVisibility(View.VISIBLE);
		} else {
			qkjs_download_btn.setVisibility(View.GONE);
		}

		 

		String freeType = book_list_info.FreeType;
		// "FreeLimit" shows the hour badge and "FreeToday" shows the today badge, each hiding the
		// other. Any other value hides both.
		if (freeType != null && freeType.equals("FreeLimit")) {
			iv_book_free_logo_hour.setVisibility(View.VISIBLE);
			iv_book_free_logo_today.setVisibility(View.GONE);
		} else if (freeType != null && freeType.equals("FreeToday")) {
			iv_book_free_logo_today.setVisibility(View.VISIBLE);
			iv_book_free_logo_hour.setVisibility(View.GONE);
		} else {
			iv_book_free_logo_hour.setVisibility(View.GONE);
			iv_book_free_logo_today.setVisibility(View.GONE);
		}

		// Read again for every selection so the star matches the database row for the newly chosen
		// issue.
		isFavouriteBook = queryFavouriteBookRecord();
		if (isFavouriteBook) {
			iv_qkjs_star.setBackgroundResource(R.drawable.new_favor);
		} else {
			iv_qkjs_star.setBackgroundResource(R.drawable.new_favor_disabled);
		}
		
		
		// 查询更新的期刊
		getBookInfoByListId();
		 
	}



	/**
	 * Builds the year rows from cached past issues: years come from the first four digits of
	 * qishu, are sorted newest first, and each row keeps the order the issues had in the input
	 * list.
	 */
	private void process_outdate_book_from_db(ArrayList<bookbklistInfo> outdate_book_list_from_db) {

		// 将查询到的过期期刊加入列表
		if (outdate_book_list_from_db != null) {
			List<String> year_num = new ArrayList<String>();

			for (bookbklistInfo bblist : outdate_book_list_from_db) { 
				// qishu must have at least four digits, since substring(0, 4) throws
				// StringIndexOutOfBoundsException otherwise; 201305 gives the year "2013".
				if (!year_num.contains(String.valueOf(bblist.qishu).substring(0, 4))) {
					year_num.add(String.valueOf(bblist.qishu).substring(0, 4));
				}
			}

			// 年份排序
			Collections.sort(year_num);
			// 逆序,降序
			Collections.reverse(year_num);

			HashMap<String, ArrayList<bookbklistInfo>> outdate_list_by_year = new HashMap<String, ArrayList<bookbklistInfo>>();
			for (int i = 0; i < year_num.size(); i++) {
				ArrayList<bookbklistInfo> year_book_list = new ArrayList<bookbklistInfo>();
				outdate_list_by_year.put(year_num.get(i), year_book_list);
			}

			for (bookbklistInfo bblist : outdate_book_list_from_db) {
				String year = String.valueOf(bblist.qishu).substring(0, 4);
				ArrayList<bookbklistInfo> cur_yaer_list = outdate_list_by_year.get(year);
				cur_yaer_list.add(bblist);
				outdate_list_by_year.remove(year);
				outdate_list_by_year.put(year, cur_yaer_list);
			}
			// 按照期数的顺序进行排序
			galleryList = new ArrayList<ArrayList<bookbklistInfo>>();
			for (String year : year_num) {
				galleryList.add(outdate_list_by_year.get(year));
			}

			// Replaces the adapter rather than updating it; no year list is set, so each row label
			// is taken from its first issue.
			adapter = new MyAdapter(this, galleryList);
			adapter.notifyDataSetChanged();
			lv_qkjs_list.setAdapter(adapter);

		}

		// The spinner is hidden even when the cache list is null.
		progress_qkjs.setVisibility(View.GONE);

	}
	
	/**
	 * Rebuilds the year rows from network data: year_list holds every year from the server, while
	 * books_by_year_list holds only the years fetched so far, in the same order.
	 */
	private void process_outdate_book_from_net(ArrayList<String> year_list, ArrayList<ArrayList<bookbklistInfo>> books_by_year_list) {

		 
			HashMap<String, ArrayList<bookbklistInfo>> year_bookslist_map = new HashMap<String, ArrayList<bookbklistInfo>>(); 
			// Every year starts with an empty list, so years not yet fetched appear as empty rows
			// labelled from year_list.
			for (int i = 0; i < year_list.size(); i++) {
				ArrayList<bookbklistInfo> books_by_year = new ArrayList<bookbklistInfo>();
				year_bookslist_map.put(year_list.get(i), books_by_year);
			}

			// Pairs lists to years by index; with years "2013", "2012", "2011" and one list
			// fetched, 2013 gets it and the other two stay empty.
			int year_count = books_by_year_list.size() ;
			for(int i = 0 ; i <year_count; i ++){
				String year = year_list.get(i);
				ArrayList<bookbklistInfo> books_by_year = books_by_year_list.get(i) ;
				year_bookslist_map.remove(year);
				year_bookslist_map.put(year, books_by_year);
			} 
			// 按照期数的顺序进行排序
			galleryList = new ArrayList<ArrayList<bookbklistInfo>>();
			for (String year : year_list) {
				galleryList.add(year_bookslist_map.get(year));
			}

			adapter = new MyAdapter(this, galleryList);
			// Passing year_list lets the adapter label rows without reading their first issue,
			// which empty rows do not have.
			adapter.setYear_list(year_list);
			adapter.notifyDataSetChanged();
			lv_qkjs_list.setAdapter(adapter);

		 

		progress_qkjs.setVisibility(View.GONE);

	}

	/**
	 * 获得过期的刊物
	 */
	private GetOutDateBookListTask get_out_date_book_list_task ;
	/**
	 * Uses the cache when it holds any row for the title id, and otherwise starts the network
	 * task, unless one is still running; with no record or an empty title id nothing happens and
	 * the spinner is not touched.
	 */
	private void getOutDateBookList() { 
		 
		if(book_list_info != null && !TextUtils.isEmpty(book_list_info.pzInfo.bkpzid)){
		// 从数据库读取过期的刊物列表
			String pzid = book_list_info.pzInfo.bkpzid;
			// Reads the cache on the calling thread, here the UI thread during onCreate.
			ArrayList<bookbklistInfo> outdate_book_list_cache = read_outdate_book_list_cache(pzid);
			if(outdate_book_list_cache.size() == 0 ){
				if(CleanUtil.isAsynctaskFinished(get_out_date_book_list_task)){
					get_out_date_book_list_task = new GetOutDateBookListTask();
					get_out_date_book_list_task.execute(); 	
					this.mTaskManager.addTask(get_out_date_book_list_task);
				}
			}else {// 直接设置刊物列表数据
				process_outdate_book_from_db(outdate_book_list_cache);
			}
		} 
	} 

	/**
	 * 添加用户收藏数据库记录
	 */
	private boolean addFavouriteBookRecord() {
		// Saves the shown issue as a favourite, copying its list and title fields into a DTO, and
		// shows a centered toast when the insert succeeds.
		boolean addSuccess = false;
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; the parts are not zero-padded, so day 7 is
		// written as 7.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = year + "-" + month + "-" + day;

		if (book_list_info != null) {
			FavouriteBookInfoDTO dto = new FavouriteBookInfoDTO();

			dto.setListid(book_list_info.listid);
			dto.setQishu(book_list_info.qishu + "");
			dto.setCoverPath(book_list_info.coverPath);
			dto.setBkpath(book_list_info.bkpath);
			dto.setBkdz(book_list_info.bkdz);
			dto.setInsertdate(date);
			// Keeps the date part; a missing or shorter update date is stored as it is.
			String updatedate = book_list_info.getUpdatedate();
			if (updatedate != null && updatedate.length() >= 10) {
				updatedate = updatedate.substring(0, 10);
			}
			dto.setUpdatetime(updatedate);
			// 其它字段
			dto.setIfFree(book_list_info.IfFree + "");
			dto.setBkmc(book_list_info.pzInfo.bkmc);
			dto.setBkdh(book_list_info.pzInfo.bkdh);
			dto.setBkpzid(book_list_info.pzInfo.bkpzid);
			dto.setSortid(book_list_info.pzInfo.sortid);
			dto.setSortmc(book_list_info.pzInfo.sortmc);
			dto.setHints(book_list_info.pzInfo.hits + "");
			dto.setDj(book_list_info.pzInfo.dj + "");
			dto.setRank(book_list_info.pzInfo.rank + "");
			dto.setLogoUrl(book_list_info.pzInfo.logoUrl);
			dto.setFreeType(book_list_info.FreeType);
			dto.setCanDL(book_list_info.canDL + "");


			// Any record for list_id is removed first, so adding again replaces it, and only the
			// insert's result decides success.
			favourite_book_dao.deleteFavouriteBookInfo(getApplicationContext(), list_id);
			addSuccess = favourite_book_dao.insertFavouriteBookInfo(getApplicationContext(), dto);
			if (addSuccess) {
				Toast toast = Toast.makeText(QKJS_Activity.this, getString(R.string.qkjs_favorite_add_done), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		return addSuccess;
	}

	/**
	 * 删除用户收藏数据库记录
	 */
	private boolean deleteFavouriteBookRecord() {
		// Removes the favourite record for list_id and shows a centered toast when the DAO reports
		// that the delete succeeded.
		boolean deleteSuccess = false;
		if (book_list_info != null) {
			deleteSuccess = favourite_book_dao.deleteFavouriteBookInfo(getApplicationContext(), list_id);
			if (deleteSuccess) {
				Toast toast = Toast.makeText(QKJS_Activity.this, getString(R.string.qkjs_favorite_add_cancel), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		return deleteSuccess;
	}

	/**
	 * 查询用户收藏数据库记录
	 */
	private boolean queryFavouriteBookRecord() {
		// Returns false without querying when no issue is set.
		boolean isFavorite = false;
		if (book_list_info != null) {
			isFavorite = favourite_book_dao.queryFavouriteBookInfo(getApplicationContext(), list_id);
		}
		return isFavorite;
	}
 
	/**
	 * Writes one year's issues to the cache on a new thread per call, so doInBackground is not
	 * slowed by the database; each issue's row is deleted by listid and inserted again.
	 */
	private void cache_outdate_book_list_to_db(final List<bookbklistInfo> list_books_by_sort) throws Exception {
		if (list_books_by_sort != null) {
			new Thread(new Runnable() {
				public void run() {

					GregorianCalendar calendar = new GregorianCalendar();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					String date = year + "-" + month + "-" + day;

					for (bookbklistInfo book : list_books_by_sort) {

						OutdateBookInfoDTO dto = new OutdateBookInfoDTO();

						dto.setListid(book.listid);
						dto.setQishu(book.qishu + "");
						dto.setCoverPath(book.coverPath);
						dto.setBkpath(book.bkpath);
						dto.setBkdz(book.bkdz);
						dto.setInsertdate(date);
						String updatedate = book.getUpdatedate();
						if (updatedate != null && updatedate.length() >= 10) {
							updatedate = updatedate.substring(0, 10);
						}
						dto.setUpdatetime(updatedate);
						// 其它字段
						dto.setIfFree(book.IfFree + "");
						dto.setBkmc(book.pzInfo.bkmc);
						dto.setBkdh(book.pzInfo.bkdh);
						dto.setBkpzid(book.pzInfo.bkpzid);
						dto.setSortid(book.pzInfo.sortid);
						dto.setSortmc(book.pzInfo.sortmc);
						dto.setHints(book.pzInfo.hits + "");
						dto.setDj(book.pzInfo.dj + "");
						dto.setRank(book.pzInfo.rank + "");
						dto.setLogoUrl(book.pzInfo.logoUrl);
						dto.setFreeType(book.FreeType);
						dto.setCanDL(book.canDL + "");

						outdate_book_list_dao.deleteBookInfo(getApplicationContext(), book.listid);
						outdate_book_list_dao.insertBookInfo(getApplicationContext(), dto);

					}
					Log.e("期刊介绍--过期期刊 catch to db", list_books_by_sort.size() + "");
				}
			}).start();

		}
	}
	
	/**
	 * Turns cached DTO rows for one title id back into list entries; the result is never null, so
	 * an empty list means nothing is cached.
	 */
	private ArrayList<bookbklistInfo> read_outdate_book_list_cache(String book_kind_id) {  

		ArrayList<OutdateBookInfoDTO> all_book_list = outdate_book_list_dao.get_all_book_list_by_id(this,book_kind_id);
		ArrayList<bookbklistInfo> outdate_book_list = new ArrayList<bookbklistInfo>();

		if (all_book_list != null) {
			for (OutdateBookInfoDTO book : all_book_list) {
				bookbklistInfo book_local = new bookbklistInfo();
				book_local.setBkdz(book.getBkdz());
				book_local.setCoverPath(book.getCoverPath());
				book_local.setListid(book.getListid());
				book_local.setFreeType(book.getFreeType());

				String qishu_str = book.getQishu();
				// qishu must be a numeric string; anything else throws NumberFormatException.
				book_local.setQishu(Integer.parseInt(qishu_str));

				book_local.setBkpath(book.getBkpath());
				book_local.setUpdatedate(book.getUpdatetime());

				String ifFree_str = book.getIfFree();
				boolean ifFree = false;
				// Only the exact text "true", as written by boolean + "" in the cache method,
				// becomes true; null or other text gives false.
				if (ifFree_str != null && ifFree_str.equals("true")) {
					ifFree = true;
				}

				book_local.setIfFree(ifFree);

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
				// rank must also be numeric text or parseInt throws.
				pzInfo.setRank(Integer.parseInt(rank_str));

				pzInfo.setLogoUrl(book.getLogoUrl());
				book_local.pzInfo = pzInfo;

				outdate_book_list.add(book_local);

			}
			// 过期期刊默认逆序
			Collections.reverse(outdate_book_list);
			Log.e("期刊介绍--过期期刊 read catch db", "缓存数据条数：" + all_book_list.size());
			return outdate_book_list;
		} else {
			return outdate_book_list;
		}
	}



	/**
	 * Adapter for one year row: each cell shows one issue's cover, issue number and free badge,
	 * and the issues come from the list passed in.
	 */
	class GalleryAdapter extends BaseAdapter {

		private ArrayList<bookbklistInfo> alist;
		private Context context;

		public GalleryAdapter(Context context, ArrayList<bookbklistInfo> alist) {
			this.context = context;
			this.alist = alist;
		}

		@Override
		public int getCount() {
			return alist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the issue; click handling looks issues up through
			// galleryList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.list_qkjs_gallery_, null);
			// 免费图片
			ImageView iv_free_today = (ImageView) view.findViewById(R.id.iv_book_free_logo_today);
			ImageView iv_free_hour = (ImageView) view.findViewById(R.id.iv_book_free_logo_hour);
			String freeType = alist.get(position).getFreeType();
			if (freeType != null && freeType.equals("FreeLimit")) {
				iv_free_hour.setVisibility(View.VISIBLE);
			} else if (freeType != null && freeType.equals("FreeToday")) {
				iv_free_today.setVisibility(View.VISIBLE);
			} else {
				iv_free_hour.setVisibility(View.GONE);
				iv_free_today.setVisibility(View.GONE);
			}

			ImageView mImage = (ImageView) view.findViewById(R.id.iv_image);
			TextView mtext = (TextView) view.findViewById(R.id.tv_qishu);

			SpaceApplication.imagedownloader.download(alist.get(position).coverPath,
					mImage);

			mtext.setText(String.valueOf(alist.get(position).qishu));

			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the registered tasks and drops any pending refresh so nothing updates views of a
		// destroyed screen.
		mTaskManager.cancleAll();
		mhandler.removeMessages(1);
	}

	// 点击往期期刊，显示所选期刊信息
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the year row index set in MyAdapter.getView, and position is the issue within
		// that year's list.
		Integer row = (Integer) parent.getTag();
		list_id = galleryList.get(row).get(position).listid;
		current_reading_book_info = null; // 所选期刊的书籍信息重新加载

		book_list_info = galleryList.get(row).get(position);
		// 设置所选刊物信息
		setSelectBookInfo(book_list_info);
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A held key repeats with a count above 0, so only the first press finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(fromxktj){
				startActivity(new Intent(this, Home_Activity.class));
			}
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {

		// Opens ABook for the shown issue with the same extras as the reader, except the read
		// allowance, and keeps this screen open.
		switch (v.getId()) {
		case R.id.iv_logourl:
			if (book_list_info != null) {
				Intent in = new Intent(getApplicationContext(), ABook.class);
				in.putExtra("listid", book_list_info.listid);
				in.putExtra("fenleititle", book_list_info.pzInfo.sortmc + book_list_info.qishu);
				in.putExtra("bkdz", book_list_info.bkdz);
				in.putExtra("title", book_list_info.pzInfo.bkmc);
				in.putExtra("qishu", String.valueOf(book_list_info.qishu));
				in.putExtra("fm_url", book_list_info.coverPath);
				in.putExtra("book_info", book_list_info);

				SpaceApplication.mypage = 0;
				startActivity(in);
			}
			break;
		}
	}

	/**
	 * Outer list adapter with one row per year, each row hosting a horizontal list backed by a
	 * GalleryAdapter over that year's issues.
	 */
	class MyAdapter extends BaseAdapter {
		private List<ArrayList<bookbklistInfo>> galleryList;

		/**
		 * Starts with no rows, which is the placeholder state set in onCreate.
		 */
		public MyAdapter(QKJS_Activity activity) {
			context = activity;
			galleryList = new ArrayList<ArrayList<bookbklistInfo>>();
		}

		private ArrayList<bookbklistInfo> alist = new ArrayList<bookbklistInfo>();
		private ArrayList<String> year_list ;
		private Context context;

		public MyAdapter(QKJS_Activity activity, List<ArrayList<bookbklistInfo>> galleryList) {
			context = activity;
			// Keeps the list it is given rather than a copy, so the process methods pass the same
			// list onItemClick indexes.
			this.galleryList = galleryList;
		}

		public void clear() {
			alist.clear();
		}

		@Override
		public int getCount() {
			return galleryList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<String> getYear_list() {
			return year_list;
		}

		public void setYear_list(ArrayList<String> year_list) {
			this.year_list = year_list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_qkjs_list, null);
			}

			TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			HorizontalListView gallery = (HorizontalListView) convertView.findViewById(R.id.gallery1);
			// Sets the gap between cells in the horizontal list to 15.
			gallery.spaceGap = 15;
			// Stores the row index so onItemClick can find which year's list the tapped issue
			// belongs to.
			gallery.setTag(position);

			alist = galleryList.get(position);
			String year_str = "" ;
			// Network rows are labelled from year_list; cache rows use the first four digits of
			// their first issue, so 201305 gives "2013年", which is safe there because every cached
			// year came from at least one issue.
			if(year_list != null && year_list.size() >position){
				year_str = year_list.get(position) +"年";
			}else {
				year_str = String.valueOf(alist.get(0).qishu).substring(0, 4) + "年";
			}
			 
			tv_year.setText(year_str);
			GalleryAdapter ga = new GalleryAdapter(context, alist);
			gallery.setAdapter(ga);
			gallery.setOnItemClickListener(QKJS_Activity.this);
			return convertView;
		}

	}
 
	// 过期的刊物列表
	class GetOutDateBookListTask extends AsyncTask<Void, ArrayList<bookbklistInfo>, Void> implements Observer{
		ArrayList<String> years;
		ArrayList<bookbklistInfo> all_books = new ArrayList<bookbklistInfo>();
		ArrayList<ArrayList<bookbklistInfo>> books_by_year_list = new ArrayList<ArrayList<bookbklistInfo>>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_qkjs.setVisibility(View.VISIBLE);
			 
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				String bkpzid = book_list_info.pzInfo.bkpzid;
				// years is filled before the first publishProgress, so onProgressUpdate can always
				// read it.
				years = HttpApi.getAllYearByBkpzid(bkpzid);

				// 得到每年过期的期刊，并加入期刊列表
				for (int year_index = 0; year_index < years.size(); year_index++) {
					ArrayList<bookbklistInfo> book_list_by_year = HttpApi.getAllByYear_new(years.get(year_index), bkpzid);
					// Published before caching so the row appears without waiting for the database
					// thread to start.
					publishProgress(book_list_by_year);
					cache_outdate_book_list_to_db(book_list_by_year);
				}

			} catch (Exception e) {
				doError(e);
				Log.e("期刊介绍", "" + e);
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onProgressUpdate(ArrayList<bookbklistInfo>... values) {
			super.onProgressUpdate(values);
			ArrayList<bookbklistInfo> books_by_year = values[0];
			// Runs on the UI thread; the whole set of rows is rebuilt from all years received so
			// far on each update.
			all_books.addAll(books_by_year);
			books_by_year_list.add(books_by_year);
			process_outdate_book_from_net(years, books_by_year_list);
		}

		@Override 
		protected void onPostExecute(Void result) {
			super.onPostExecute(result); 
			
		}

		@Override
		public void update(Observable observable, Object data) {
			// Cancels only when handed the Integer 0 while running; data that is not an Integer
			// throws ClassCastException.
			if(0 == (Integer)data){
				if(getStatus() == Status.RUNNING){
					this.cancel(true);
				}				
			}
		}
		
		
		
	}
	
	// 根据listid加载期刊信息
	class GetBookInfoBylistidTask extends AsyncTask<Void, Integer, bookbklistInfo> implements Observer {

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			progress_qkjs.setVisibility(View.VISIBLE);

		}

		@Override
		protected bookbklistInfo doInBackground(Void... params) {
			try {
				// LoadBookTask runs on its own thread, and this method returns at once.
				// onPostExecute therefore hides the spinner before current_reading_book_info is
				// filled. The load is skipped while a book is held; onItemClick clears it.
				if (current_reading_book_info == null) {
					new LoadBookTask().start();
				}

			} catch (Exception e) {
				doError(e);
				Log.e("期刊介绍", "" + e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(bookbklistInfo result) {
			super.onPostExecute(result);
			 
	 
			progress_qkjs.setVisibility(View.GONE);
		}

		@Override
		public void update(Observable observable, Object data) {
			
			if(0 == (Integer)data){
				if(getStatus() == Status.RUNNING){
					this.cancel(true);
				}				
			}
			
		}
	}

	/**
	 * Fetches both allowances for list_id and writes them into the activity's fields from the
	 * background thread; the click handlers read those fields on the UI thread.
	 */
	class GetCanReadDownloadTask extends AsyncTask<Void, Integer, Void> implements Observer {

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				  // If this call throws, the download call is skipped too, and both fields keep
				  // their previous values, which after a new selection are the previous issue's
				  // values.
				  can_read_pages = HttpApi.getCanRead_New(list_id); 
	 			Log.e("QKJS_Activity" , "can read pages = "+can_read_pages);
				  can_download = HttpApi.getCanDL(list_id);  
	 			Log.e("QKJS_Activity" , "can download = "+can_download);
			} catch (Exception e) {
				e.printStackTrace();
		    } 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
 			 
			
		}

		@Override
		public void update(Observable observable, Object data) {
			
			if(0 == (Integer)data){
				if(getStatus() == Status.RUNNING){
					this.cancel(true);
				}				
			}
			
		}
	}


	/**
	 * Flat list adapter that inflates the year-row layout and shows a fixed year text for each
	 * row.
	 */
	public class PKJSAdapter extends BaseAdapter {

		private List<bookbklistInfo> list = new ArrayList<bookbklistInfo>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the issue for an index in range and the index itself otherwise.
			return i < list.size() ? list.get(i) : i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			view = ((LayoutInflater) getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_qkjs_list, null);

			TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
			Gallery gallery = (Gallery) view.findViewById(R.id.gallery1);

			if (i < list.size()) {
				book_list_item = list.get(i);
				tv_year.setText("2012");
			}

			return view;
		}

		private bookbklistInfo book_list_item;

		public void addItems(List items) {
			list.addAll(items);
			notifyDataSetChanged();
		}

		public void clear() {
			list.clear();
		}
	}

	/**
	 * Writes current_reading_book_info from a plain background thread, unless another issue was
	 * picked meanwhile. go_download_book reads it on the UI thread and does nothing while it is
	 * still null.
	 */
	private class LoadBookTask extends Thread { 
		/**
		 * Captures list_id when the thread object is created, so run can tell whether the user
		 * picked another issue during the fetch.
		 */
		private final String listid = list_id;
		@Override
		public void run() {

			try {
				bookbkInfo book = HttpApi.getbkInfoByID_new(listid);
				// The fetched record is dropped when list_id has changed meanwhile, so a late
				// reply cannot overwrite the record of a newer selection.
				if (listid.equals(list_id)) {
					current_reading_book_info = book;
				}

			} catch (Exception e) {
				doError(e);
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Removing the pending message first means rapid changes give a single refresh 500 ms
		// after the last one.
		mhandler.removeMessages(1);
		mhandler.sendEmptyMessageDelayed(1, 500);
	}


	/**
	 * Handles only message 1: it re-reads the screen metrics and asks the current adapter to
	 * redraw its rows after a configuration change.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				QKJS_Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				adapter.notifyDataSetChanged();
				break;
			}
		}


	}


}
