/*
 * Shows the settings screen: a bottom bar that opens the other main screens, version and
 * device-code labels, a four-way network-line picker, a manual update check and a cache wipe.
 * Nearly all state lives in SpaceApplication's static fields, which this screen reads (cached
 * user, cached book, logo address) and resets (cached lists). The update check runs checkUpdate on
 * a worker thread, which only posts a result code to update_handler. The handler then shows a
 * toast or passes the parsed UpdateInfo to UpdateManager.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.db.BookInfoBySortDAO;
import cn.com.teldadex.db.HotListBookInfoDAO;
import cn.com.teldadex.db.OutdateBookInfoDAO;
import cn.com.teldadex.db.RankListBookInfoDAO;
import cn.com.teldadex.db.TodayUpdateBookInfoDAO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.UpdateInfo;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.utils.UpdateManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldavan.kind2_7.R;

import org.json.JSONObject;

import java.util.ArrayList;

public class Setting_Activity extends Activity {

	private ImageView toolBar_top_back;
	private View toolBar_bottom_shouye, toolBar_bottom_fenlei, toolBar_bottom_tuijian, toolBar_bottom_home, toolBar_bottom_setting;
	
	private TextView tv_setting_version_value,tv_setting_id_value;
	
	private ImageView iv_org_logo;
	
	private ImageView setting_network_iv_auto,setting_network_iv_yidong,setting_network_iv_liantong,setting_network_iv_dianxin;
	private TextView tv_setting_check_update_tag,tv_setting_clear_cache_tag,tv_setting_set_share_account_tag;
	
	/**
	 * Result codes posted from checkUpdate's worker thread to update_handler; they are only
	 * compared with each other, so only their distinctness matters.
	 */
	private static final int CHECK_UPDATE = 1008;
	private static final int CHECK_UPDATE_NOUPDATE = 1009;
	private static final int CHECK_UPDATE_ERROR = 1010;
	
	/**
	 * onStart and onStop bracket the analytics session, so EasyTracker counts this activity only
	 * while it is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);
		
		//当前设置页不可点击
		toolBar_bottom_setting.setBackgroundResource(R.color.background_grey);
		toolBar_bottom_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		
		//基本点击事件
		toolBar_bottom_shouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_Activity.this, XKTJ_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_Activity.this, QKJS_Activity.class);
				
				// The journal screen needs the book cached in
				// SpaceApplication.cache_book_bklist_info; when that is null the click does
				// nothing and no screen opens.
				bookbklistInfo book_info = SpaceApplication.cache_book_bklist_info;
				if(book_info!=null){
					//对于期刊简介的转码
					if(book_info.pzInfo!=null){
						// dj is stored back through setDj as its toString() text, so pzInfo.dj
						// must be non-null here or the click throws.
						String dj = book_info.pzInfo.dj.toString();
						book_info.pzInfo.setDj(dj);
					}
					//对于时间的裁剪
					if(book_info.readdate!=null){
						// Keeps the first ten characters, so a "yyyy-MM-dd HH:mm:ss" value becomes
						// its "yyyy-MM-dd" part; shorter text throws
						// StringIndexOutOfBoundsException. The cached object is edited in place,
						// so a later click trims text already ten characters long and leaves it
						// unchanged.
						final String readdate = String.valueOf(book_info.readdate).substring(0,10);
						book_info.setReaddate(readdate);
					}
					if(book_info.updatedate!=null){
						final String updatedate = String.valueOf(book_info.updatedate).substring(0,10);
						book_info.setUpdatedate(updatedate);
					}
					// The shared object itself is passed as the extra, so its class must be
					// Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("book_info", book_info);
					startActivity(intent);
				}
			}
		});
		toolBar_bottom_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_Activity.this, TJPM_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_Activity.this, Home_Activity.class);
				startActivity(intent);
			}
		});
		
		
		//左按钮的返回事件
		toolBar_top_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolBar_top_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//设置logo
	    iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		// Splash_Activity.setLogoURL stores this address under logo_mag_logo in the day-named
		// preferences; fetching the image is left to SpaceApplication.imagedownloader.
		String org_logo_url = SpaceApplication.getPrefValue(StringConstants.logo_mag_logo);
		if(org_logo_url!=null){
			SpaceApplication.imagedownloader.download(org_logo_url,iv_org_logo);
		}
		
		
		tv_setting_version_value = (TextView) findViewById(R.id.setting_version_value);
		tv_setting_id_value = (TextView) findViewById(R.id.setting_id_value);
		User user = SpaceApplication.cache_user;
		// Splash_Activity stores an anonymous user in cache_user; without one, both labels keep
		// their layout text, since the version label is also set inside this check.
		if (user != null) {
			// Concatenating with "" turns Mcode into text, so a null code shows as "null".
			tv_setting_id_value.setText(""+user.Mcode);
			if (HttpApi.versionName != null) {
				tv_setting_version_value.setText(""+HttpApi.versionName);
			}
		}
		
		setting_network_iv_auto = (ImageView) findViewById(R.id.setting_network_iv_auto);
		// These listeners use fields assigned further down. That works because all four are
		// assigned within onCreate, before any click can run. Each marks itself checked, clears the
		// other three and hands its line to setNetType (电信 1, 移动 2, 联通 3, 自动 1).
		setting_network_iv_auto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setting_network_iv_auto.setBackgroundResource(R.drawable.checkbox);
				setting_network_iv_yidong.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_liantong.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_dianxin.setBackgroundResource(R.drawable.checkbox_no);
				((SpaceApplication) getApplication()).setNetType(1);
			}
		});
		setting_network_iv_yidong = (ImageView) findViewById(R.id.setting_network_iv_yidong);
		setting_network_iv_yidong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setting_network_iv_auto.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_yidong.setBackgroundResource(R.drawable.checkbox);
				setting_network_iv_liantong.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_dianxin.setBackgroundResource(R.drawable.checkbox_no);
				((SpaceApplication) getApplication()).setNetType(2);
			}
		});
		setting_network_iv_liantong = (ImageView) findViewById(R.id.setting_network_iv_liantong);
		setting_network_iv_liantong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setting_network_iv_auto.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_yidong.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_liantong.setBackgroundResource(R.drawable.checkbox);
				setting_network_iv_dianxin.setBackgroundResource(R.drawable.checkbox_no);
				((SpaceApplication) getApplication()).setNetType(3);
			}
		});
		setting_network_iv_dianxin = (ImageView) findViewById(R.id.setting_network_iv_dianxin);
		setting_network_iv_dianxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setting_network_iv_auto.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_yidong.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_liantong.setBackgroundResource(R.drawable.checkbox_no);
				setting_network_iv_dianxin.setBackgroundResource(R.drawable.checkbox);
				((SpaceApplication) getApplication()).setNetType(1);
			}
		});
		
		tv_setting_check_update_tag = (TextView) findViewById(R.id.setting_check_update_tag);
		tv_setting_check_update_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The analytics event is skipped when no tracker is available; the update check
				// runs either way.
				Tracker easyTracker = EasyTracker.getTracker();
				if(easyTracker!=null)
					easyTracker.sendEvent("ui_action", "button_press", "手动检测更新", 1L);
				
				// Network work stays off the main thread; checkUpdate reports every outcome
				// through update_handler, so this thread never touches views.
				new Thread() {
					public void run() {
						try {
							checkUpdate();
						} catch (Exception e) {
							
						}
					}
				}.start();
			}
		});
		tv_setting_clear_cache_tag = (TextView) findViewById(R.id.setting_clear_cache_tag);
		tv_setting_clear_cache_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除每日缓存后提示
				new TodayUpdateBookInfoDAO().cleantab(Setting_Activity.this);
				new RankListBookInfoDAO().cleantab(Setting_Activity.this);
				new HotListBookInfoDAO().cleantab(Setting_Activity.this);
				new BookInfoBySortDAO().cleantab(Setting_Activity.this);
				new OutdateBookInfoDAO().cleantab(Setting_Activity.this);
				// The static lists get new empty instances instead of being cleared, so code still
				// holding an old list object keeps its old contents.
				SpaceApplication.tjbklistinfos = new ArrayList<bookbklistInfo>();
				SpaceApplication.cache_hot_list = new ArrayList<bookbklistInfo>();
				SpaceApplication.cache_rank_list = new ArrayList<bookbklistInfo>();
				SpaceApplication.cache_book_all_state = new ArrayList<bookAllStats>();
				Toast.makeText(Setting_Activity.this, getString(R.string.setting_clear_cache_done), Toast.LENGTH_LONG).show();
			}
		});
		tv_setting_set_share_account_tag = (TextView) findViewById(R.id.setting_set_share_account_tag);
		tv_setting_set_share_account_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
	}

	/**
	 * Runs on the worker thread started by the check-update click and turns the server reply into
	 * one message: CHECK_UPDATE with the parsed UpdateInfo, CHECK_UPDATE_NOUPDATE for an empty
	 * reply, or CHECK_UPDATE_ERROR for any exception, such as malformed JSON.
	 */
	private void checkUpdate() {
		try {
			String ss = HttpApi.checkForUpdate();
			if (!"".equals(ss)) {
				JSONObject jsonObj = new JSONObject(ss);
				
				// With LOWER_CASE_WITH_UNDERSCORES, Gson fills a field named newVersion only from
				// a key new_version, not from newVersion. The three fields are therefore copied
				// from the JSONObject below, and a missing key makes get throw JSONException,
				// which ends in CHECK_UPDATE_ERROR.
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				UpdateInfo uinfo = gson.fromJson(ss, UpdateInfo.class);
				
				uinfo.newVersion = jsonObj.get("newVersion").toString();
				uinfo.url = jsonObj.get("url").toString();
				uinfo.info = jsonObj.get("info").toString();
				
				Message msg = new Message();
				msg.what = CHECK_UPDATE;
				msg.obj = uinfo;
				update_handler.sendMessage(msg);
			}else{
				//已经是最新的版本
				Message msg = new Message();
				msg.what = CHECK_UPDATE_NOUPDATE;
				update_handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = CHECK_UPDATE_ERROR;
			update_handler.sendMessage(msg);
		}
	}

	//在主线程处理检测更新的结果
	private Handler update_handler = new Handler() {
		// Built as a field initializer, this Handler takes the looper of the thread constructing
		// the activity, the main thread, so Toast and UpdateManager run where they may touch the
		// UI. Codes other than the three known ones are ignored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK_UPDATE) {
				UpdateInfo info = (UpdateInfo)msg.obj;
				UpdateManager updater = new UpdateManager(Setting_Activity.this);
				updater.checkUpdateInfo(info);
			}else if(msg.what == CHECK_UPDATE_NOUPDATE){
				Toast.makeText(Setting_Activity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
			}else if(msg.what == CHECK_UPDATE_ERROR){
				Toast.makeText(Setting_Activity.this, "没有检测最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
