/*
 * Screen that sends the typed keyword to the server and lists the matching issues with cover and
 * title. A search replaces the result list and refreshes the count; tapping a row trims its date
 * strings and opens the issue screen with that object. Only one search runs at a time, because a
 * new one cancels the last through the shared task field, and onStop does the same.
 */
package cn.com.teldadex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.utils.CleanUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the issues by a keyword and lists the matches; a tap opens the issue.
 */
public class Search_Activity extends BaseActivity {
	private EditText et_search_key;
	private TextView tv_search_result_count;
	private ProgressBar progress;
	private BaseAdapter adapter;
	/**
	 * Replaced, not refilled, by each search; the adapter reads this field on every call, so it
	 * always shows the latest list.
	 */
	private List<bookbklistInfo> search_result = new ArrayList<bookbklistInfo>();
	private AsyncTask<?, ?, ?> searchTask;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		CleanUtil.cancelTask(searchTask);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initDaohang(0);
		findViewById(R.id.toolbar_iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_search_key = (EditText) findViewById(R.id.search_key);
		tv_search_result_count = (TextView) findViewById(R.id.search_result_count);
		progress = (ProgressBar) findViewById(R.id.search_progress);
		findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is only whitespace counts as empty and starts no request.
				String key = et_search_key.getText().toString().trim();
				if (key.length() == 0) {
					Toast.makeText(Search_Activity.this, R.string.search_notice, Toast.LENGTH_SHORT).show();
					return;
				}
				CleanUtil.cancelTask(searchTask);
				searchTask = new SearchTask().execute(key);
			}
		});

		ListView lv_search_result_list = (ListView) findViewById(R.id.lv_search_result_list);
		adapter = new SearchListAdapter();
		lv_search_result_list.setAdapter(adapter);
		lv_search_result_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bookbklistInfo book_info = search_result.get(position);
				// Keeps the first 10 characters of each date string. The change is made on the
				// object held in search_result, so it persists for later taps and travels in the
				// intent.
				if (book_info.readdate != null) {
					book_info.setReaddate(String.valueOf(book_info.readdate).substring(0, 10));
				}
				if (book_info.updatedate != null) {
					book_info.setUpdatedate(String.valueOf(book_info.updatedate).substring(0, 10));
				}
				Intent intent = new Intent(Search_Activity.this, QKJS_Activity.class);
				intent.putExtra("book_info", book_info);
				startActivity(intent);
			}
		});
	}

	private class SearchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return search_result.size();
		}

		@Override
		public Object getItem(int position) {
			return search_result.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Search_Activity.this).inflate(R.layout.list_zjyd_list, null);
			}
			// The title line is the issue name and its number separated by a space, so pzInfo must
			// be set on every result.
			bookbklistInfo item = search_result.get(position);
			((TextView) convertView.findViewById(R.id.tv_bkmc)).setText(item.pzInfo.bkmc + " " + item.qishu);
			SpaceApplication.imagedownloader.download(item.coverPath, (ImageView) convertView.findViewById(R.id.iv_logourl));
			return convertView;
		}
	}

	/**
	 * 按关键字搜索期刊
	 */
	private class SearchTask extends AsyncTask<String, Void, List<bookbklistInfo>> {

		@Override
		protected void onPreExecute() {
			// Shown before the request starts; onPostExecute hides it whether or not the call
			// succeeded.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<bookbklistInfo> doInBackground(String... params) {
			try {
				return HttpApi.getListByKeyword(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<bookbklistInfo> result) {
			progress.setVisibility(View.GONE);
			// null means failure, already reported by doError; the previous results stay on
			// screen.
			if (result == null) {
				return;
			}
			search_result = result;
			adapter.notifyDataSetChanged();
			// The count is passed as a string, e.g. "3" for three matches.
			tv_search_result_count.setText(getString(R.string.search_result_count, result.size() + ""));
			// An empty result still clears the list and sets the count to 0 before the notice.
			if (result.size() == 0) {
				Toast.makeText(Search_Activity.this, R.string.search_no_result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
