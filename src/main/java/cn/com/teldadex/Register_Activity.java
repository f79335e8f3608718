/*
 * Collects a username, password, password confirmation and e-mail, checks them locally, then
 * registers in two network steps on background threads. The first step asks HttpApi whether the
 * name is free and posts code 2 or 3 to handler. Code 2 starts regRequest, which sends the full
 * form with a device-derived id and posts 0 on success or 1 on failure. One progress dialog spans
 * both steps: the handler leaves it open for code 2 and closes it for every other code.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.User;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.UUID;

public class Register_Activity extends Activity {
	/**
	 * Message codes: 0 means registered (toast and close), 1 means failed, 2 means the name is
	 * free (go on to registration), 3 means the name is taken or the check failed, and 4 only sets
	 * mIsCanReg.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (pDialog != null && msg.what != 2) {
				pDialog.cancel();
				pDialog = null;
			}

			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "注册成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "注册失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mIsCanReg= true;
				regRequest();
				break;
			case 3:
				mIsCanReg= false;
				Toast.makeText(getApplicationContext(), "用户名不可用",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mIsCanReg= true;
				break;
			}
		}
	};

	private boolean mIsCanReg;

	private ProgressDialog pDialog;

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
		setContentView(R.layout.activity_register);
		mIsCanReg = false;
		EditText nEditText = (EditText) findViewById(R.id.usernameedit);
		nEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		Button nRegButton = (Button) findViewById(R.id.btn_reg);
		nRegButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				canReg();
			}
		});
	}

	/**
	 * Stops at the first empty username, empty or mismatched password, or empty e-mail, showing a
	 * toast for each; address and phone are not checked.
	 */
	private void canReg() {
		String info;
		EditText nEditText = (EditText) findViewById(R.id.usernameedit);
		if (nEditText.getText().toString().length() <= 0) {
			info = "用户名不能为空";
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		EditText nEditText1 = (EditText) findViewById(R.id.passwordedit);
		if (nEditText1.getText().toString().length() > 0) {
			String pwd = nEditText1.getText().toString();
			EditText pw2edit = (EditText) findViewById(R.id.password2edit);
			if (!pwd.equals(pw2edit.getText().toString())) {
				info = "两次密码输入不相同";
				Toast.makeText(getApplicationContext(), info,
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			info = "密码不能为空";
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		nEditText = (EditText) findViewById(R.id.emailedit);
		if (nEditText.getText().toString().length() <= 0) {
			info = "邮箱地址不能为空";
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		createProgressDialog();

		// 先检查用户名是否可用，可用时再提交注册
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = 2;
				EditText nEditText = (EditText) findViewById(R.id.usernameedit);
				String username = nEditText.getText().toString();
				try {
					msg.obj = HttpApi.canReg(username);
					// A null or false reply counts the same as a taken name, and so does any
					// exception.
					if (msg.obj == null || !((Boolean) msg.obj)) {
						msg.what = 3;
					}
				} catch (Exception e) {
					msg.what = 3;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void createProgressDialog() {
		// Creates a dialog only when none is open, so regRequest reuses the one that canReg
		// showed.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("正在注册，请等待...");
			pDialog.show();
		}
	}

	private void regRequest() {
		createProgressDialog();

		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;

				EditText nEditText = (EditText) findViewById(R.id.usernameedit);
				String username = nEditText.getText().toString();

				EditText nEditText1 = (EditText) findViewById(R.id.passwordedit);
				String pwd = nEditText1.getText().toString();

				EditText nEditText2 = (EditText) findViewById(R.id.emailedit);
				String email = nEditText2.getText().toString();

				EditText nEditText3 = (EditText) findViewById(R.id.addressedit);
				String address = nEditText3.getText().toString();

				EditText nEditText4 = (EditText) findViewById(R.id.phoneedit);
				String phoneNumber = nEditText4.getText().toString();

				// 设备标识：优先IMEI，取不到时用MAC地址，都没有时用空串
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei = null;
				try {
					imei = tm.getDeviceId();
				} catch (SecurityException e) {
					// Refused on newer platforms: the MAC address stands in.
				}
				if (imei == null) {
					WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();

					imei = info.getMacAddress();

				}
				if (imei == null) {
					imei = "";
				}
				// Builds a repeatable id from the device identifier. The identifier's hashCode
				// fills the high 64 bits, and the hashCode of HttpApi.md5's result fills the low
				// 64 bits, each int sign-extended to long. An empty identifier still yields a
				// fixed id.
				UUID deviceUuid = new UUID(imei.hashCode(), HttpApi.md5(imei)
						.hashCode());
				String uniqueId = deviceUuid.toString();

				try {

					msg.obj = HttpApi.regUser(username, pwd,
							email, phoneNumber, address, uniqueId);
					// Registration succeeds only when a User comes back with IsValid set; anything
					// else, including an exception, posts code 1.
					if (msg.obj == null || !((User) msg.obj).IsValid) {
						msg.what = 1;
					}
				} catch (Exception e) {
					msg.what = 1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
