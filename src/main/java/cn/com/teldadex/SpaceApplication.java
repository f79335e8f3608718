/*
 * Holds process-wide state: static fields shared by every activity and two preference stores.
 * onCreate runs before any activity. It records the version text for HttpApi, opens the persistent
 * "setting" store and picks a store named for the current day. It then creates HttpApi and both
 * image loaders and pushes the saved network line to HttpApi through setNetType. The static
 * helpers setPrefValue and getPrefValue depend on onCreate having set the day store first.
 */
package cn.com.teldadex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.TabHost;

import cn.com.teldadex.adapter.ImageDownloader;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.ui.ImageThreadLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SpaceApplication extends Application {
	public static Context mContext;
	public static SharedPreferences bookan_pref;
	private static SharedPreferences every_day_info_pref;
	public static HttpApi hApi;
	public static Boolean NEED_CACHE = true;
	public static ImageDownloader imagedownloader = null;
	public static ImageThreadLoader imagethreadloader = null;
	public static TabHost tabhost;
	public static List<bookbklistInfo> tjbklistinfos = new ArrayList<bookbklistInfo>();
	public static List<bookbklistInfo> cache_hot_list = new ArrayList<bookbklistInfo>();
	public static List<bookbklistInfo> cache_rank_list  = new ArrayList<bookbklistInfo>();
	public static List<bookAllStats> cache_book_all_state  = new ArrayList<bookAllStats>();
	public static bookbkInfo cache_book_info = null;
	public static bookbklistInfo cache_book_bklist_info = null;
	public static int mypage = 1;
	public static int theme = 2;
	public static int nettype = 1;
	public static User cache_user = null;
	final String TAG = "SpaceApplication";
	@Override
	public void onCreate() {
		Log.d(TAG, "space application start");
		super.onCreate();
		mContext = getApplicationContext();
		
		PackageManager pm = getPackageManager();  
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			HttpApi.versionName = pinfo.versionName+"@"+pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		bookan_pref = SpaceApplication.this.getSharedPreferences("setting", MODE_PRIVATE);
		// The theme key is written as 2 just before it is read back, so theme is 2 after every
		// start, whatever was stored.
		bookan_pref.edit().putInt("theme", 2).commit();
		theme = bookan_pref.getInt("theme",2);
		nettype = bookan_pref.getInt("nettype", 1);
		every_day_info_pref = initSharePreference();
		hApi = new HttpApi();
		imagedownloader = ImageDownloader.getinstace(mContext);
		imagethreadloader = ImageThreadLoader.getOnDiskInstance(mContext);
		setNetType(nettype);
	}
	@Override
	public void onTerminate() {
		Log.d(TAG, "space application terminate");
		super.onTerminate();
	}
	//设置网络状态
	public void setNetType(int type){
		// commit writes synchronously, so the choice is on disk before HttpApi is told and is
		// restored by onCreate on the next start.
		nettype = type;
		bookan_pref.edit().putInt("nettype",type).commit();
		HttpApi.setNetType(type);
	}
	//按当天日期命名的偏好设置
	private SharedPreferences initSharePreference(){
		// Calendar.MONTH counts from zero, hence the +1. Parts are joined with hyphens without
		// zero padding, and each day gets its own store, so values written on an earlier day are
		// not read. The name is fixed when onCreate runs, so a process living past midnight keeps
		// the earlier day's store.
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = year+"-"+month+"-"+day;
		return this.getSharedPreferences(date, Context.MODE_PRIVATE);
	}
	public static void setPrefValue(String key,String value){
		every_day_info_pref.edit().putString(key, value).commit();
	}
	public static String getPrefValue(String key){
		// A missing key comes back as an empty string, not null.
		return every_day_info_pref.getString(key, "");
	}
}
