/*
 * Starts the app as an anonymous user. Shortly after the layout is set, it derives a stable device
 * code and stores a placeholder User in SpaceApplication.cache_user and the code in HttpApi.Mcode.
 * It then fetches the system notice and logo addresses on a worker thread and stores both in
 * SpaceApplication's day-named preferences, where Setting_Activity later reads logo_mag_logo. On
 * success or failure, init_handler then opens XKTJ_Activity and finishes the splash.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.PictureAddress;
import cn.com.teldadex.pojo.User;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.UUID;

/**
 * 启动页，以匿名用户初始化并获取公告和logo信息
 */
public class Splash_Activity extends Activity {

	/**
	 * postDelayed counts milliseconds, so the login starts about ten milliseconds after onCreate.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 10;
	private Handler init_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what is checked: 0 means both fetches succeeded, and any other value, such as
			// the 99 sent on an exception, shows the failure toast. The text carried in obj is
			// never displayed, and the next screen opens either way.
			if (msg.what != 0) {
				Toast.makeText(Splash_Activity.this, "连接网络失败", Toast.LENGTH_LONG)
						.show();
			}
			Intent mainIntent = new Intent(Splash_Activity.this,
					XKTJ_Activity.class);
			Splash_Activity.this.startActivity(mainIntent);
			Splash_Activity.this.finish();
		}
	};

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				login_with_anonymous();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	private void login_with_anonymous() {

		PackageManager pm = getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			HttpApi.versionName = pinfo.versionName + "@" + pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Prefers the telephony device ID and falls back to the Wi-Fi MAC address when it is null or
		// refused, and to an empty string when neither is known.
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// Refused on newer platforms: the MAC address stands in.
		}
        if (imei != null) {  
        } else {  
            WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);  
            WifiInfo wifiinfo = wm.getConnectionInfo();  
            imei = wifiinfo.getMacAddress();  
        } 
        if (imei == null) {
            imei = "";
        }
        // Both halves come from the same identifier, so a given identifier always yields the same
        // UUID string across runs; the int hash codes are widened to the UUID's two long halves.
        UUID deviceUuid = new UUID(imei.hashCode(), HttpApi.md5(imei).hashCode());  
        final String uniqueId = deviceUuid.toString();  
        HttpApi.Mcode  = uniqueId;
        User user_tmp = new User();
        user_tmp.IsValid = false;
        user_tmp.Username = "raldavan-single-user";
        // Setting_Activity displays this Mcode as the device code.
        user_tmp.Mcode = uniqueId;
        user_tmp.Uid="0";
        SpaceApplication.cache_user = user_tmp;
        
        
        new Thread(){
			public void run() {
				try {
					// setLogoURL runs only if setSystemNotice returns normally, and message 0 is
					// sent only after both have stored their values.
					setSystemNotice();
					setLogoURL();
					init_handler.sendMessage(init_handler.obtainMessage(0));
				} catch (Exception e) {
					e.printStackTrace();
					init_handler.sendMessage(init_handler.obtainMessage(99, "验证失败-2"+e.toString()+e.getStackTrace()));
				}
			}
		}.start();
		
	}
	
	//获取并保存系统公告
	private void setSystemNotice()throws Exception{
		String notice = HttpApi.getNotice();
		SpaceApplication.setPrefValue(StringConstants.today_system_notice_message,notice);
	}
	
	//获取并保存各logo地址
	private void setLogoURL()throws Exception{
		PictureAddress obj = HttpApi.getImg_new();
		// Each key is written in its own commit; if getImg_new throws, none of the five are
		// written.
		SpaceApplication.setPrefValue(StringConstants.logo_top_logo,obj.topLogo);
		SpaceApplication.setPrefValue(StringConstants.logo_org_logo,obj.orgLogo);
		SpaceApplication.setPrefValue(StringConstants.logo_org_logo_bg,obj.orgLogo_bg);
		SpaceApplication.setPrefValue(StringConstants.logo_loading_img,obj.LoadingImg);
		SpaceApplication.setPrefValue(StringConstants.logo_mag_logo,obj.magLogo);
	}
}
