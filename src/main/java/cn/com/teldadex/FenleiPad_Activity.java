/*
 * Shows the list of magazine categories with their two counts and a background image, and opens
 * the category's detail page when a row is tapped. The list comes from the first non-empty source:
 * the in-memory list on SpaceApplication, then a copy stored in preferences, and only then a
 * network fetch through getAllSortStatsTask. A successful fetch refills the shared list, points
 * the application-wide list at it and writes it to preferences, so later visits skip the fetch.
 * The top and bottom bars only start other activities or finish this one. Running fetch tasks are
 * registered in mTaskManager so onDestroy can cancel them.
 */
package cn.com.teldadex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.utils.TaskManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 分类页面
 */
public class FenleiPad_Activity extends BaseActivity implements
		OnItemClickListener, OnClickListener {

	/**
	 * Kept so getAllSortStats can tell whether a fetch is already running. It is replaced by a new
	 * instance for each fetch because an AsyncTask can execute only once.
	 */
	private getAllSortStatsTask		getallsortstatstask;
	private SortAdapter				sortadapter;

	/**
	 * Backing list for SortAdapter and onItemClick. onCreate may reassign it to the
	 * application-wide list or to a list read from preferences. The adapter reads this field on
	 * every call, so a reassignment is followed without building a new adapter.
	 */
	private List<bookAllStats>		bookstatslist	= new ArrayList<bookAllStats>();
	private ProgressBar				progress;
	private ListView				sortlistview;

	private View					toolBar_bottom_shouye;
	private View					toolBar_bottom_fenlei;
	private View					toolBar_bottom_tuijian;
	private View					toolBar_bottom_home;
	private View					toolBar_bottom_setting;

	private ImageView				toolBar_top_back;
	private ImageView				toolBar_top_delete;
	private TextView				toolBar_top_kind_name;
	private ImageView				toolBar_top_search;
	private ImageView				toolBar_top_setting;

	private ImageView				iv_org_logo;
	
	/**
	 * Every started fetch task is added here so that onDestroy can hand them all to cancleAll.
	 */
	private TaskManager				mTaskManager	= new TaskManager();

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
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fenlei_pad);

		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);

		// Marks the category tab as the current page, which is also why its own click handler
		// below does nothing.
		toolBar_bottom_fenlei.setBackgroundResource(R.color.background_grey);

		toolBar_bottom_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_home = new Intent(FenleiPad_Activity.this,
						Setting_Activity.class);
				startActivity(intent_home);
			}
		});

		toolBar_bottom_shouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_shouye = new Intent(FenleiPad_Activity.this,
						XKTJ_Activity.class);
				startActivity(intent_shouye);
			}
		});

		toolBar_bottom_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		toolBar_bottom_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_tuijian = new Intent(FenleiPad_Activity.this,
						TJPM_Activity.class);
				startActivity(intent_tuijian);
			}
		});

		toolBar_bottom_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_home = new Intent(FenleiPad_Activity.this,
						Home_Activity.class);
				startActivity(intent_home);
			}
		});

		/**
		 * 顶部控件
		 */

		toolBar_top_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolBar_top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 返回按钮
				 */
				finish();
			}
		});

		toolBar_top_delete = (ImageView) findViewById(R.id.toolbar_iv_delete);
		toolBar_top_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 删除
				 */

			}
		});

		toolBar_top_search = (ImageView) findViewById(R.id.toolbar_iv_search);
		toolBar_top_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 搜索
				 */

				Intent intent_search = new Intent(FenleiPad_Activity.this,
						Search_Activity.class);
				startActivity(intent_search);

			}
		});

		toolBar_top_setting = (ImageView) findViewById(R.id.toolbar_iv_setting);
		toolBar_top_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 设置
				 */
				Intent intent_setting = new Intent(FenleiPad_Activity.this,
						Setting_Activity.class);
				startActivity(intent_setting);
			}
		});

		toolBar_top_kind_name = (TextView) findViewById(R.id.toolbar_tv_kind);
		toolBar_top_kind_name.setText(R.string.fenlei);

		/**
		 * 分类主界面
		 */

		// logo
		iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		// The logo is only requested when a URL is stored under that preference key; otherwise the
		// layout's image stays.
		String org_logo_url = SpaceApplication
				.getPrefValue(StringConstants.logo_top_logo);
		if (org_logo_url != null) {
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}

		// 分类List
		progress = (ProgressBar) findViewById(R.id.progress); // 进度条
		sortlistview = (ListView) findViewById(R.id.sortlistview);
		sortadapter = new SortAdapter(this);
		sortlistview.setAdapter(sortadapter);
		sortlistview.setOnItemClickListener(this);

		/** 提取缓存中的杂志类别的状态 */

		bookstatslist = SpaceApplication.cache_book_all_state;
		// The in-memory list just assigned is tried first, then the preference copy, and the
		// network only when both are empty. The progress bar is hidden at once when a cached list
		// is found; in the fetch case it stays until onPostExecute.
		if (bookstatslist.size() == 0) {
			bookstatslist = getCacheBookState();
			if (bookstatslist.size() == 0) {
				getAllSortStats();
			} else {
				dismissprogress();
			}
		} else {
			dismissprogress();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks mTaskManager to cancel the tasks registered through addTask, including a fetch
		// still in progress.
		mTaskManager.cancleAll();
	}

	/**
	 * 下载所有分类的统计信息
	 */

	private void getAllSortStats() {
		// A call made while a fetch is running does nothing. A task that has finished or been
		// cancelled is replaced by a new one.
		if (getallsortstatstask == null
				|| getallsortstatstask.getStatus() != AsyncTask.Status.RUNNING) {
			getallsortstatstask = new getAllSortStatsTask();
			getallsortstatstask.execute();
			mTaskManager.addTask(getallsortstatstask);
		}
	}

	/**
	 * 写入杂志状态缓存
	 */

	private void cacheBookState(List<bookAllStats> state_list) {
		// Preferences hold a count key plus six keys per item, suffixed with the item's index. For
		// example, a list of 3 stores the count "3" and keys ending in _0, _1 and _2. Entries with
		// higher indexes left over from an earlier, longer list stay stored but are never read,
		// because getCacheBookState stops at the count.
		int state_size = state_list.size();
		SpaceApplication.setPrefValue("fenlei_book_kind_count", ""
				+ state_size);

		Log.e("FenleiPad write cache book state", "fenlei_book_kind_count: "
				+ state_size);
		for (int i = 0; i < state_size; i++) {
			bookAllStats state = state_list.get(i);
			SpaceApplication.setPrefValue("fenlei_book_kind_pzcnt_" + i,
					state.pzcnt);
			SpaceApplication.setPrefValue("fenlei_book_kind_qscnt_" + i,
					state.qscnt);
			SpaceApplication.setPrefValue("fenlei_book_kind_sortid_" + i,
					state.sortid);
			SpaceApplication.setPrefValue("fenlei_book_kind_sortname_" + i,
					state.sortname);
			SpaceApplication.setPrefValue("fenlei_book_kind_sortimg4pad_" + i,
					state.sortimg4pad);
			SpaceApplication.setPrefValue(
					"fenlei_book_kind_sortimg4phone_" + i, state.sortimg4phone);

		}
	}

	/**
	 * 读取杂志状态缓存
	 */

	private ArrayList<bookAllStats> getCacheBookState() {
		String state_size_str = SpaceApplication
				.getPrefValue("fenlei_book_kind_count");
		int state_size = 0;
		// A missing or empty count yields 0 and so an empty list, which sends onCreate on to the
		// network fetch. A non-numeric value makes parseInt throw NumberFormatException.
		if (state_size_str != null && !state_size_str.equals("")) {
			state_size = Integer.parseInt(state_size_str);
		}

		ArrayList<bookAllStats> state_list = new ArrayList<bookAllStats>();

		Log.e("FenleiPad read cache book state", "fenlei_book_kind_count: "
				+ state_size);
		for (int i = 0; i < state_size; i++) {
			// Each field is read back with the same key and index that cacheBookState wrote, so
			// the category order is kept.
			bookAllStats state = new bookAllStats();
			state.pzcnt = SpaceApplication
					.getPrefValue("fenlei_book_kind_pzcnt_" + i);
			state.qscnt = SpaceApplication
					.getPrefValue("fenlei_book_kind_qscnt_" + i);
			state.sortid = SpaceApplication
					.getPrefValue("fenlei_book_kind_sortid_" + i);
			state.sortname = SpaceApplication
					.getPrefValue("fenlei_book_kind_sortname_" + i);
			state.sortimg4pad = SpaceApplication
					.getPrefValue("fenlei_book_kind_sortimg4pad_" + i);
			state.sortimg4phone = SpaceApplication
					.getPrefValue("fenlei_book_kind_sortimg4phone_" + i);
			state_list.add(state);

		}

		return state_list;
	}

	/**
	 * 隐藏进度条
	 */

	private void dismissprogress() {
		// 隐藏进度条
		progress.setVisibility(View.GONE);
	}

	/**
	 * 类别listview的适配器
	 * 
	 */
	private class SortAdapter extends BaseAdapter {

		/**
		 * Used only to obtain a LayoutInflater for the rows.
		 */
		private Context	mContext;

		public SortAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// Reads the activity's current list rather than a copy, so after onPostExecute refills
			// it, notifyDataSetChanged is enough to redraw.
			return bookstatslist.size();
		}

		@Override
		public Object getItem(int position) {
			return bookstatslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not used.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.list_feilei_item, null);
			TextView tv_sortname = (TextView) view
					.findViewById(R.id.tv_sortname);
			TextView tv_pzcnt = (TextView) view.findViewById(R.id.tv_pzcnt);
			TextView tv_qscnt = (TextView) view.findViewById(R.id.tv_qscnt);

			bookAllStats item = (bookAllStats) getItem(position);

			tv_sortname.setText(item.sortname);
			tv_pzcnt.setText(item.pzcnt);
			tv_qscnt.setText(item.qscnt);

			ImageView iv_feilei_bg = (ImageView) view
					.findViewById(R.id.iv_feilei_bg);
			// The background is requested only when the phone image URL is set. sortimg4pad is
			// cached but not displayed here.
			if (item.sortimg4phone != null) {
				Log.e("分类页面-sortimg4phone", "" + item.sortimg4phone);
				SpaceApplication.imagedownloader.download(item.sortimg4phone,
						iv_feilei_bg);
			}

			return view;
		}
	}

	/**
	 * 下载所有分类的统计信息
	 */

	private class getAllSortStatsTask extends
			AsyncTask<Void, Void, List<bookAllStats>> implements Observer {

		protected List<bookAllStats> doInBackground(Void... params) {
			// An exception from the request is printed and passed to doError, and null is
			// returned. onPostExecute treats that null like an empty result.
			List<bookAllStats> result = null;
			try {
				result = HttpApi.getAllSortStats();
			} catch (Exception e) {
				e.printStackTrace();
				doError(e);
			}
			return result;
		}

		protected void onPostExecute(List<bookAllStats> result) {
			// Only a non-empty result replaces the shown data, and it is cleared and refilled in
			// place so the adapter keeps reading the same field. On a null or empty result the
			// list and both caches stay as they were, but the progress bar is hidden either way.
			if ((result != null) && (result.size() > 0)) {
				bookstatslist.clear();
				bookstatslist.addAll(result);
				sortadapter.notifyDataSetChanged();

				// With the application-wide list set, reopening this page in the same process
				// takes the first branch in onCreate and needs neither preferences nor the
				// network.
				SpaceApplication.cache_book_all_state = result;

				/** 写入类别状态缓存 */
				cacheBookState(bookstatslist);
			}
			super.onPostExecute(result);
			dismissprogress();
		}

		@Override
		public void update(Observable observable, Object data) {
			// Cancels the fetch when notified with 0 while it is still running; data must be an
			// Integer, or the cast throws ClassCastException. A cancelled AsyncTask does not reach
			// onPostExecute, so in that case the progress bar stays visible.
			if ((Integer) data == 0 && getStatus() == Status.RUNNING) {
				cancel(true);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 分类listview子项的点击事件
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes bookstatslist directly, the same list the adapter draws its rows
		// from, so the tapped row and the item passed on match.
		bookAllStats item = bookstatslist.get(position);

		FlymPad_Activity.startFlymActivity(FenleiPad_Activity.this, item);
	}

}
