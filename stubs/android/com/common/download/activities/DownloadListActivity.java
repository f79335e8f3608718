// Stand-in for the bundled download module's list screen: lists the issues recorded by DownloadBookInfoDAO with
// title, issue and state (queued/downloading from DownloadService, otherwise downloaded), refreshed every second.
package com.common.download.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teldadex.db.DownloadBookInfoDAO;
import cn.com.teldadex.db.DownloadBookInfoDTO;

import com.common.download.services.DownloadService;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;

public class DownloadListActivity extends Activity {
	private ArrayList<DownloadBookInfoDTO> books = new ArrayList<DownloadBookInfoDTO>();
	private final Handler handler = new Handler();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.download_list_item, parent, false);
			DownloadBookInfoDTO book = books.get(position);
			String state = DownloadService.states.get(book.getListid());
			((TextView) convertView.findViewById(R.id.tv_bkmc)).setText(book.getBkmc());
			((TextView) convertView.findViewById(R.id.tv_qishu)).setText(book.getQishu());
			((TextView) convertView.findViewById(R.id.info)).setText(state != null ? state
					: getString(R.string.download_list_downloaded));
			return convertView;
		}
	};
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			ArrayList<DownloadBookInfoDTO> list = new DownloadBookInfoDAO().getAllBookList(DownloadListActivity.this);
			books = list != null ? list : new ArrayList<DownloadBookInfoDTO>();
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list_activity);
		((ListView) findViewById(R.id.download_list)).setAdapter(adapter);
		findViewById(R.id.toolbar_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}
}
