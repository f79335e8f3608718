/*
 * Serves as the user's personal page: it shows the cached user's name and email, and links to
 * reading history, favourites, downloads, settings and the other main tabs. Its category tab
 * differs from the other pages: it opens a magazine detail page from the book info cached on
 * SpaceApplication, after reformatting that object's fields. Logging out clears the static user
 * references and the stored credentials, then opens the login page. The purchased-reading-service
 * entry is gated by check_user_validate: a valid cached user goes to the purchase page, anyone
 * else gets a dialog leading to login. onResume refills the user fields so they reflect a login
 * done meanwhile.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.bookbklistInfo;

import com.common.download.activities.DownloadListActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.raldavan.kind2_7.R;

public class Home_Activity extends Activity implements OnClickListener {

	private ImageView			iv_topbar_setting;
	private ImageView			iv_toolbar_back;

	private View				toolBar_bottom_shouye;
	private View				toolBar_bottom_tuijian;
	private View				toolBar_bottom_fenlei;
	private View				toolBar_bottom_home;
	private View				toolBar_bottom_setting;

	private ImageView			iv_org_logo;							// Logo

	private RelativeLayout		rl_home_latest_reading;
	private RelativeLayout		rl_home_collection;
	private RelativeLayout		rl_home_download;
	private RelativeLayout		rl_home_mark_up;

	private TextView			tv_home_already_buy;
	private TextView			tv_home_my_shelf;

	private TextView			tv_user_name;
	private TextView			tv_user_location;
	private TextView			tv_user_sex;
	private TextView			tv_user_email;

	private TextView			tv_setting_exit_login_tag;

	private TextView			home_buy_read_service_tag;				// 购买的阅读服务

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Google Analytics
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);

		// Marks the home tab as the current page; its own click handler below does nothing for
		// that reason.
		toolBar_bottom_home.setBackgroundResource(R.color.background_grey);

		toolBar_bottom_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_home = new Intent(Home_Activity.this,
						Setting_Activity.class);
				startActivity(intent_home);
			}
		});

		toolBar_bottom_shouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_xktj = new Intent(Home_Activity.this,
						XKTJ_Activity.class);
				startActivity(intent_xktj);
			}
		});

		toolBar_bottom_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_qkjs = new Intent(Home_Activity.this,
						QKJS_Activity.class);

				// This tab opens the magazine detail page for the cached book info and does
				// nothing when that cache is null. The fields are changed on the shared cached
				// object itself: dj becomes its string form, and readdate and updatedate keep only
				// their first 10 characters. For example, a 19-character date-and-time string
				// becomes its 10-character date part. Repeated clicks change nothing further,
				// since cutting a 10-character string to 10 leaves it as is. A value shorter than
				// 10 characters makes substring throw StringIndexOutOfBoundsException.
				bookbklistInfo book_info = SpaceApplication.cache_book_bklist_info;

				if (book_info != null) {

					if (book_info.pzInfo != null) {
						String dj = book_info.pzInfo.dj.toString();
						book_info.pzInfo.setDj(dj);
					}

					if (book_info.readdate != null) {
						String readdate = String.valueOf(book_info.readdate)
								.substring(0, 10);
						book_info.setReaddate(readdate);
					}

					if (book_info.updatedate != null) {
						String updatedate = String.valueOf(
								book_info.updatedate).substring(0, 10);
						book_info.setUpdatedate(updatedate);
					}

					// Passed as an intent extra, so the book info type must be one that putExtra
					// accepts as Serializable or Parcelable.
					intent_qkjs.putExtra("book_info", book_info);
					startActivity(intent_qkjs);
				}
			}
		});

		toolBar_bottom_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_tjpm = new Intent(Home_Activity.this,
						TJPM_Activity.class);
				startActivity(intent_tjpm);
			}
		});

		toolBar_bottom_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 无需操作
				 */
			}
		});

		/**
		 * 机构标识
		 */
		iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		// Reads the logo_mag_logo preference, a different key from the one the category page uses,
		// and loads nothing when it is unset.
		String org_logo_url = SpaceApplication
				.getPrefValue(StringConstants.logo_mag_logo);
		if (org_logo_url != null) {
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}
		/**
		 * 用户信息
		 */

		tv_user_name = (TextView) findViewById(R.id.home_person_name_value);
		tv_user_location = (TextView) findViewById(R.id.home_person_location_value);
		tv_user_sex = (TextView) findViewById(R.id.home_person_sex_value);
		tv_user_email = (TextView) findViewById(R.id.home_person_email_value);

		// Location and sex are always shown blank. The name goes through string concatenation, so
		// a null Username shows as the text "null". Email is set only when non-null; otherwise the
		// layout's text stays.
		User user = SpaceApplication.cache_user;
		if (user != null) {
			tv_user_name.setText("" + user.Username);
			tv_user_location.setText("");
			tv_user_sex.setText("");
			if (user.Email != null) {
				tv_user_email.setText("" + user.Email);
			}
		}

		/**
		 * 功能组件
		 */

		rl_home_latest_reading = (RelativeLayout) findViewById(R.id.rl_home_latest_reading);
		rl_home_latest_reading.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_latest_reading = new Intent(Home_Activity.this,
						LatestReading_Activity.class);
				startActivity(intent_latest_reading);

			}
		});

		rl_home_collection = (RelativeLayout) findViewById(R.id.rl_home_collection);
		rl_home_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_favorite = new Intent(Home_Activity.this,
						Favourite_Activity.class);
				startActivity(intent_favorite);
			}
		});
		rl_home_download = (RelativeLayout) findViewById(R.id.rl_home_download);
		rl_home_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_download = new Intent(
						Home_Activity.this.getApplicationContext(),
						DownloadListActivity.class);
				startActivity(intent_download);
			}
		});
		rl_home_mark_up = (RelativeLayout) findViewById(R.id.rl_home_mark_up);
		rl_home_mark_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		/**
		 * 我买的杂志和书架
		 */

		tv_home_already_buy = (TextView) findViewById(R.id.tv_home_already_buy);
		tv_home_already_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tv_home_my_shelf = (TextView) findViewById(R.id.tv_home_my_shelf);
		tv_home_my_shelf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		/**
		 * 页面控件
		 */

		iv_topbar_setting = (ImageView) findViewById(R.id.toolbar_iv_setting);
		iv_topbar_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_sertting = new Intent(Home_Activity.this,
						Setting_Activity.class);
				startActivity(intent_sertting);
			}
		});

		iv_toolbar_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		iv_toolbar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_xktj = new Intent(Home_Activity.this,
						XKTJ_Activity.class);
				startActivity(intent_xktj);
			}
		});

		/**
		 * 注销登录
		 */

		tv_setting_exit_login_tag = (TextView) findViewById(R.id.setting_exit_login_tag);
		tv_setting_exit_login_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google Analytics
				Tracker tracker = EasyTracker.getTracker();
				// The event is sent only when a tracker is available; the logout steps below run
				// either way.
				if (tracker != null) {
					tracker.sendEvent("ui_action", // category
							"button_press", // action
							"注销登录", // label
							1L); // value
				}

				// The stored user name and password are blanked, each with its own commit, and the
				// user is forgotten; the next service call makes the anonymous user again.
				SpaceApplication.cache_user = null;
				HttpApi.user = null;
				SharedPreferences pref = getSharedPreferences("settings",
						Context.MODE_PRIVATE);
				pref.edit().putString("userName", "").commit();
				pref.edit().putString("password", "").commit();
				// This activity is not finished here, so it stays on the back stack beneath the
				// login page.
				Toast.makeText(Home_Activity.this,
						Home_Activity.this.getString(R.string.setting_exit_login_done),
						Toast.LENGTH_LONG).show();
				Intent intent_login = new Intent(Home_Activity.this,
						Login_Activity.class);
				startActivity(intent_login);
			}
		});

		/**
		 * 购买的阅读服务
		 */

		home_buy_read_service_tag = (TextView) findViewById(R.id.home_buy_read_service_tag);
		home_buy_read_service_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				/**
				 * 1、判断用户是否登录 2、进入页面
				 */

				boolean isValidate = check_user_validate();

				// Only a logged-in, valid user reaches the purchase page; everyone else is offered
				// the login dialog instead.
				if (isValidate) {

					Intent intent_buy = new Intent(Home_Activity.this,
							Buy_Activity.class);
					startActivity(intent_buy);
				} else {
					showLoginDialog();

				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeats the filling done in onCreate each time the page returns to the foreground, for
		// example after logging in. When the cached user is null, as after logout, the previously
		// shown values are left in place.
		User user = SpaceApplication.cache_user;
		if (user != null) {
			tv_user_name.setText("" + user.Username);
			tv_user_location.setText("");
			tv_user_sex.setText("");
			if (user.Email != null) {
				tv_user_email.setText("" + user.Email);
			}
		}

	}

	@Override
	public void onClick(View v) {

	}
	
	private boolean check_user_validate(){
		
		boolean validate = false;
		
		User user = SpaceApplication.cache_user;

		
		// Both conditions must hold. A cached user whose IsValid flag is false counts as not
		// logged in, the same as having no cached user.
		if(user != null && user.IsValid){
			/**
			 * 用户已经登录
			 */
			validate = true;
		}

		return validate;
	}
	
	/**
	 * 展示登录对话框，提示用户登录
	 */
	private void showLoginDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);

		// 设置对话框的标题
		String title = getResources().getString(R.string.buy_login_title);
		alertDialogBuilder.setTitle(title);

		// 设置对话框消息
		String msg = getResources().getString(R.string.buy_login_msg);
		String go_login = getResources().getString(R.string.buy_login_go_login);

		// The dialog can be dismissed with back and has only a positive button. That button opens
		// the login page without finishing this activity, so onResume refreshes the user fields on
		// return.
		alertDialogBuilder.setMessage(msg).setCancelable(true)
				.setPositiveButton(go_login, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						/**
						 * 跳转到登录页面
						 */
						
						Intent intent_login = new Intent(Home_Activity.this,
								Login_Activity.class);
						startActivity(intent_login);

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
}
