/*
 * Shared base of the screens: it reports a failed background call with a short toast posted to the
 * UI thread, and wires the five-tab bottom bar so each tab opens its screen. Subclasses call
 * initDaohang after setContentView and pass the id of their own tab.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.raldavan.kind2_7.R;

/**
 * Base of the screens: shows a failure of a background task on the main thread.
 */
public class BaseActivity extends Activity {

	/**
	 * Callable from any thread; the exception itself is not shown, only the fixed failure message.
	 */
	public void doError(final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 底部导航栏：current 为当前页面的标签（0 表示没有）
	 */
	protected void initDaohang(int current) {
		int[] ids = { R.id.daohang_shouye, R.id.daohang_fenlei, R.id.daohang_tuijian, R.id.daohang_home, R.id.daohang_setting };
		final Class<?>[] screens = { XKTJ_Activity.class, FenleiPad_Activity.class, TJPM_Activity.class, Home_Activity.class, Setting_Activity.class };
		// ids and screens are parallel, so tab i opens screens[i]. The current tab is greyed and
		// gets no listener; 0 matches no id, so every tab navigates.
		for (int i = 0; i < ids.length; i++) {
			View tab = findViewById(ids[i]);
			if (ids[i] == current) {
				tab.setBackgroundResource(R.color.background_grey);
				continue;
			}
			final Class<?> screen = screens[i];
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(BaseActivity.this, screen));
				}
			});
		}
	}
}
