/*
 * Lists the table of contents of one magazine issue and opens the text reader at the page of the
 * tapped entry. onCreate takes the issue fields and a serialized bookbkInfo from the launching
 * Intent, then posts that info to the handler with what 0. The same handler path is what update()
 * uses after a network fetch. The handler fills the adapter and keeps the page path, page count
 * and offset that the click listener forwards to Read_Activity_With_Text. The adapter puts one
 * extra first-page row ahead of whatever entries it receives.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbkmllist;
import cn.com.teldadex.pojo.bookbkmllists;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 刊物目录列表主页面
 * 
 */
public class QKFLML_Activity extends Activity {

	private TextView tv_qishu,tv_title;

	private ProgressBar progress_paiming;

	private ListView lv_qkflml_list;
	private QKFLMLAdapter adapter;

	/**
	 * Set to true by the handler once a non-empty entry list has arrived.
	 */
	private boolean updateFlag = false;

	private String listid = null;
	private String fenleititle;
	private String title;
	private String qishu;
	private String fm_url;
	private String bkdz;
	private String bkpath;
	private int pages;
	private int py;
	
	/**
	 * Cap on the page the reader may open; the click listener treats 0 as no cap.
	 */
	private int can_read_pages;
	
	private bookbkInfo current_reading_book_info;
	
	private bookbkmllists bkmllist = new bookbkmllists();

	/**
	 * Runs on the main thread. A what of 0 carries a bookbkInfo or null. A what of 1 only hides
	 * the progress bar. Any other what shows msg.obj as a toast, so its obj must be a String.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Hidden for every message, including the what 1 case that does nothing else.
			progress_paiming.setVisibility(View.GONE);

			if (msg.what == 0) {
				if (msg.obj != null) {
					bookbkInfo book_info = (bookbkInfo) msg.obj;
					if(book_info != null){
						if (book_info.mllist.size() > 0) {
							updateFlag = true;
							// addItems appends to rows already present and inserts another
							// first-page row, so each delivery grows the list.
							adapter.addItems(book_info.mllist);
							bkmllist.mllist = book_info.mllist;
							
							// These are kept only here. Until a non-empty list arrives, the click
							// listener forwards null and 0 for them.
							bkpath = book_info.bkpath;
							pages = book_info.pages;
							py = book_info.py;
						} else {
							// With an empty entry list, the existing rows stay and the view is
							// just refreshed.
							adapter.notifyDataSetChanged();
						}
					}
					
				}
			} else if (msg.what != 1) {
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		};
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
		setContentView(R.layout.activity_qkflml);
		progress_paiming = (ProgressBar) findViewById(R.id.progress_paiming);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_qishu = (TextView) findViewById(R.id.tv_qishu);

		listid = getIntent().getStringExtra("listid");
		bkdz = getIntent().getStringExtra("bkdz");
		title = getIntent().getStringExtra("title");
		qishu = getIntent().getStringExtra("qishu");
		can_read_pages = getIntent().getIntExtra("can_read_pages",0);
		
		current_reading_book_info = (bookbkInfo) getIntent().getSerializableExtra("bookbkinfo");
		
		tv_title.setText(title);
		tv_qishu.setText(qishu);


		adapter = new QKFLMLAdapter();
		lv_qkflml_list = (ListView) findViewById(R.id.lv_qkflml_list);
		lv_qkflml_list.setAdapter(adapter);

		lv_qkflml_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(getApplicationContext(),Read_Activity_With_Text.class);
				in.putExtra("listid", listid);
				in.putExtra("bkdz", bkdz);
				in.putExtra("bkpath", bkpath);
				in.putExtra("pages", pages);
				in.putExtra("py", py);
				
				// A click always gives an in-range position, so getItem returns an entry here and
				// not the bare position.
				bookbkmllist listItem = (bookbkmllist) adapter.getItem(position);
				String jump_page = listItem.page;
				// Throws NumberFormatException unless page is a decimal integer. The inserted
				// first-page row uses "2".
				int    jump_page_int = Integer.parseInt(jump_page);
				
				// Example: with can_read_pages 10, an entry on page 25 opens page "10" and one on
				// page 7 opens "7". With can_read_pages 0, page 25 opens "25".
				if(can_read_pages != 0 ){
					if(jump_page_int > can_read_pages){
						in.putExtra("page", "" + can_read_pages);
					}else{
						in.putExtra("page", "" + jump_page_int);
					}
				}else{
					in.putExtra("page", "" + jump_page_int);
				}
				
				in.putExtra("title", title);
				in.putExtra("qishu", qishu);
				in.putExtra("can_read_pages", can_read_pages);
				in.putExtra("current_reading_book_info", current_reading_book_info);
				startActivity(in);
			}
		});

		// sendMessage only queues the message, so this clear runs before the handler fills the
		// list after onCreate returns.
		adapter.clear();

		// The same extra that filled current_reading_book_info; a null here reaches the handler
		// and leaves the list empty.
		bookbkInfo book_info = (bookbkInfo) getIntent().getSerializableExtra("bookbkinfo");
		handler.sendMessage(handler.obtainMessage(0,book_info));
	}

	/**
	 * Fetches the book info by listid on a new thread and posts it as what 0. Any exception is
	 * posted as what 99 with an error text, which the handler shows as a toast. The progress bar
	 * stays visible until the handler runs.
	 */
	public void update() {
		progress_paiming.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					bookbkInfo book_info = HttpApi.getbkInfoByID(listid);
					handler.sendMessage(handler.obtainMessage(0,book_info));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(99, "验证失败！"));
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class QKFLMLAdapter extends BaseAdapter {

		private List<bookbkmllist> list = new ArrayList<bookbkmllist>();

		private bookbkmllist book_ml_item;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			// Out-of-range positions return the boxed position itself, so callers that cast to
			// bookbkmllist must pass a valid index.
			return pos < list.size() ? list.get(pos) : pos;
		}

		@Override
		public long getItemId(int pos) {
			// All ids are 0; the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {

			// A new row is inflated on every call and the recycled view is ignored, so a header
			// hidden in one row never carries over to another.
			v = ((LayoutInflater) getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.list_qkflml_list, null);

			TextView tv_title,tv_lm,pageNum;
			
			tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_lm = (TextView) v.findViewById(R.id.tv_lm);
			pageNum = (TextView) v.findViewById(R.id.pageNum);
			
			if (pos < list.size()) {
				book_ml_item = list.get(pos);
				
				tv_title.setText(" · "+book_ml_item.title);
				pageNum.setText(book_ml_item.page);
				
				// Row 0 is the inserted first-page row, whose lm is "", so it shows just "-".
				if(pos == 0){
					//栏目大类
					tv_lm.setText("-" + book_ml_item.lm);
				}else{
					//当本条记录大类和上一条一样就隐藏掉
					bookbkmllist pre = list.get(pos-1);
					// A category header appears only where lm differs from the row above. For lm
					// values "", "A", "A", "B", headers show on rows 0, 1 and 3.
					if(book_ml_item.lm.equals(pre.lm)){
						tv_lm.setVisibility(View.GONE);
					}else{
						tv_lm.setText(book_ml_item.lm);
					}
				}
			}

			return v;
		}

		// 添加数据，并在最前面插入首页条目
		public void addItems(List<bookbkmllist> items) {
			// Entries are appended first; the first-page row is then inserted at index 0 and
			// shifts them all down by one.
			list.addAll(items);
			
			bookbkmllist listItem = new bookbkmllist();
			listItem.lm = "";
			listItem.page = "2";
			listItem.title = "首页";
			list.add(0, listItem);
			
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the view; the next addItems call refreshes it.
		 */
		public void clear() {
			list.clear();
		}
	}

}
