/*
 * Shows the books of one sort as a shelf list of three covers per row, and opens a detail screen
 * when a cover is tapped. onCreate reads the sort name, counts and id from the launching intent
 * (filled by startFlymActivity), wires the navigation bars, then fills the shared book_list_data
 * in one of two ways: from an application-wide list when the id is empty, or through
 * getListBySortid. getListBySortid reads a local database cache first. Only an empty cache starts
 * GetListBySortidTask, which fetches over HttpApi, writes the result back to the cache on a
 * separate thread and swaps in a new adapter on the UI thread. onStop cancels a running fetch, and
 * onRestart starts it again while the progress bar is still shown.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.adapter.ImageDownloader;
import cn.com.teldadex.db.BookInfoBySortDAO;
import cn.com.teldadex.db.BookInfoBySortDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookAllStats;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkpzInfo;
import cn.com.teldadex.ui.AutoScrollTextView;
import cn.com.teldadex.utils.CleanUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class FlymPad_Activity extends BaseActivity implements OnClickListener {
	private LinearLayout toolbar_top_kind_count_layout;
	private TextView toolBar_top_kind_name;
	private TextView toolBar_top_kind_count;
	private TextView toolBar_top_book_count;
	private ImageView toolBar_top_search;
	private ImageView toolBar_top_back;
	private ImageView toolBar_top_delete;
	private ImageView toolBar_top_setting;
	private ImageView iv_org_logo;
	private View toolBar_bottom_shouye, toolBar_bottom_home,toolBar_bottom_fenlei, toolBar_bottom_tuijian, toolBar_bottom_setting;

	/**
	 * The one list every adapter reads from. It is cleared and refilled rather than replaced, so
	 * an adapter created earlier still sees the current contents.
	 */
	private List<bookbklistInfo> book_list_data = new ArrayList<bookbklistInfo>();
	/**
	 * Set from the intent in onCreate. onRestart reuses it to start the fetch again.
	 */
	private String sortid = "";

	private BaseShelfAdapter adapter;
	private ListView lv_flym_list;
	private ProgressBar progress;
	
	private AutoScrollTextView tv_notice;
	
	/**
	 * Taken from the application when the activity is constructed, so the cover downloads in the
	 * adapter and the logo download in onCreate share one downloader.
	 */
	private ImageDownloader imagedownloader=SpaceApplication.imagedownloader;
	/**
	 * Packs the sort's name, id and both counts as extras under the keys onCreate reads back. In
	 * onCreate, pzcnt fills the kind count and qscnt fills the book count.
	 */
	public static void startFlymActivity(Activity context, bookAllStats mbookAllStats) {
		Intent i = new Intent(context, FlymPad_Activity.class);
		i.putExtra("sortname", mbookAllStats.sortname);
		i.putExtra("sortid", mbookAllStats.sortid);
		i.putExtra("qscnt", mbookAllStats.qscnt);
		i.putExtra("pzcnt", mbookAllStats.pzcnt);
		context.startActivity(i);
	}
	
	/**
	 * Created in onCreate. The UI thread uses it to read the cache in read_book_list_cache, and
	 * the background thread in cache_book_list_to_db uses it to write.
	 */
	BookInfoBySortDAO book_list_by_sort_dao ;
	

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking is paired here: started in onStart and stopped in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		// The running fetch is cancelled before super.onStop, so a stopped screen does not keep a
		// download going.
		CleanUtil.cancelTask(getListBySortidtask);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fetch that onStop cancelled before it finished (its progress bar still shows) starts again.
		if (progress.getVisibility() == View.VISIBLE) {
			getListBySortidtask = new GetListBySortidTask().execute(sortid);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flym);
		
		progress=(ProgressBar) findViewById(R.id.progress);
		tv_notice=(AutoScrollTextView) findViewById(R.id.tv_notice);
		// The scrolling notice shows text stored in a preference, not text fetched by this screen.
		String notice_catch=SpaceApplication.getPrefValue(StringConstants.today_system_notice_message);
		tv_notice.setText(notice_catch);
		tv_notice.init(getWindowManager());
		tv_notice.startScroll();
		
		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);
		// Greys only the category tab's background, marking it as the current bottom tab.
		toolBar_bottom_fenlei.setBackgroundResource(R.color.background_grey);
		
		toolBar_bottom_setting.setOnClickListener( new  OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, Setting_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		toolBar_bottom_shouye.setOnClickListener( new  OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, XKTJ_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		toolBar_bottom_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, FenleiPad_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		toolBar_bottom_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, TJPM_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		toolBar_bottom_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, Home_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		
		toolBar_top_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolBar_top_delete = (ImageView) findViewById(R.id.toolbar_iv_delete);
		toolBar_top_search = (ImageView) findViewById(R.id.toolbar_iv_search);
		toolBar_top_setting = (ImageView) findViewById(R.id.toolbar_iv_setting);
		
		toolBar_top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlymPad_Activity.this.finish();
			}
		});
		toolBar_top_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		toolBar_top_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlymPad_Activity.this, Search_Activity.class);
				FlymPad_Activity.this.startActivity(intent);
			}
		});
		
		toolBar_top_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, Setting_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		
		iv_org_logo=(ImageView) findViewById(R.id.iv_org_logo);
		String org_logo_url=SpaceApplication.getPrefValue(StringConstants.logo_top_logo);
		// The top logo is downloaded only when the preference holds a URL; otherwise the image
		// view is left as laid out.
		if (org_logo_url!=null) {
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}
		
		toolbar_top_kind_count_layout = (LinearLayout) findViewById(R.id.toolbar_top_kind_count_layout);
		// The kind and book count block is shown on this screen.
		toolbar_top_kind_count_layout.setVisibility(View.VISIBLE);
		toolBar_top_kind_name = (TextView) findViewById(R.id.toolbar_tv_kind);
		toolBar_top_book_count = (TextView) findViewById(R.id.toolbar_tv_book_count);
		toolBar_top_kind_count = (TextView) findViewById(R.id.toolbar_tv_kind_count);
		toolBar_top_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolBar_top_delete = (ImageView) findViewById(R.id.toolbar_iv_delete);
		toolBar_top_search = (ImageView) findViewById(R.id.toolbar_iv_search);
		toolBar_top_setting = (ImageView) findViewById(R.id.toolbar_iv_setting);

		// A view keeps only one click listener, so this replaces the finish() listener set above.
		// Back now opens the category screen instead of just closing this one.
		toolBar_top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_new = new Intent(FlymPad_Activity.this, FenleiPad_Activity.class);
				FlymPad_Activity.this.startActivity(intent_new);
			}
		});
		
		Intent intent = this.getIntent();
		toolBar_top_kind_name.setText(intent.getStringExtra("sortname"));
		// The kind count shows pzcnt and the book count shows qscnt, both read as strings.
		toolBar_top_kind_count.setText(intent.getStringExtra("pzcnt"));
		toolBar_top_book_count.setText(intent.getStringExtra("qscnt"));
		
		book_list_by_sort_dao = new BookInfoBySortDAO();
		
		lv_flym_list = (ListView) findViewById(R.id.lv_flym_list);
		// The adapter is attached before any data arrives. getCount reports zero rows while
		// book_list_data is empty.
		adapter = new PhoneShelfAdapter(this);
		lv_flym_list.setAdapter(adapter);
		
		sortid = intent.getStringExtra("sortid");
		
		// An empty id takes the application's shared list, with no cache read and no network
		// request.
		if (sortid.equals("")) {
			book_list_data.clear();
			book_list_data.addAll(SpaceApplication.tjbklistinfos);
			adapter = new PhoneShelfAdapter(this);
			adapter.notifyDataSetChanged();
		} else {
			getListBySortid(sortid);
		}
	}
	

	/**
	 * Handle to the current fetch. It is kept so the fetch can be cancelled on stop or before a
	 * new request, and replaced on restart.
	 */
	private AsyncTask<?, ?, ?> getListBySortidtask;
	/**
	 * Cache first: a non-empty cache is used as it is and no network request is made. Only an
	 * empty cache with a non-empty id starts a fetch; an empty cache with an empty id loads
	 * nothing.
	 */
	private void getListBySortid(String sort_id) {
		ArrayList<bookbklistInfo> book_list_cache=read_book_list_cache(sort_id);
		if (book_list_cache.size()==0) {
			if (!TextUtils.isEmpty(sort_id)) {
				// Any earlier fetch is cancelled before the new one starts, so two tasks don't
				// both refill book_list_data.
				CleanUtil.cancelTask(getListBySortidtask);
				getListBySortidtask = new GetListBySortidTask().execute(sort_id);
			}	
		}
		else {
			book_list_data.clear();
			book_list_data.addAll(book_list_cache);
		}
	}

	/**
	 * Downloads one sort's list off the UI thread. The background step returns null when anything
	 * throws, and the UI-thread step applies a non-null result.
	 */
	private class GetListBySortidTask extends AsyncTask<String, Void, List<bookbklistInfo>> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work. The bar is hidden again only in
			// onPostExecute.
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected List<bookbklistInfo> doInBackground(String... params) {
			// Stays null if the fetch throws. onPostExecute treats null as "keep the current
			// list".
			List<bookbklistInfo> list_books_by_sort = null;
			try {
				String sort_id = params[0];
				list_books_by_sort=cache_book_list_to_db(sort_id);
			} catch (final Exception e) {
				doError(e);
				e.printStackTrace();
			}
			return list_books_by_sort;
		}

		@Override
		protected void onPostExecute(final List<bookbklistInfo> result) {
			super.onPostExecute(result);
			// A null result, from a failure or from HttpApi returning null, leaves the list
			// unchanged but still hides the progress bar.
			if (result != null) {
				book_list_data.clear();
				book_list_data.addAll(result);
				// A fresh adapter is built and attached so the ListView recomputes its rows from
				// the refilled list.
				adapter = new PhoneShelfAdapter(FlymPad_Activity.this);
				adapter.notifyDataSetChanged();
				lv_flym_list.setAdapter(adapter);
				lv_flym_list.invalidate();
			}
			progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns each cached DTO row back into a bookbklistInfo with a nested pzInfo. qishu and rank
	 * are parsed with Integer.parseInt, so a non-numeric stored value throws NumberFormatException
	 * out of this method. A null DAO result gives an empty list, which getListBySortid treats as a
	 * cache miss.
	 */
	private  ArrayList<bookbklistInfo> read_book_list_cache(String sort_id){
		ArrayList<BookInfoBySortDTO> all_book_list = book_list_by_sort_dao.get_all_book_list_by_id(FlymPad_Activity.this,sort_id);
		ArrayList<bookbklistInfo> sort_book_list=new ArrayList<bookbklistInfo>();
		
		if (all_book_list!=null) {
			for (BookInfoBySortDTO book_info:all_book_list) {
				bookbklistInfo book_local=new bookbklistInfo();
				book_local.setBkdz(book_info.getBkdz());
				book_local.setCoverPath(book_info.getCoverPath());
				book_local.setListid(book_info.getListid());
				book_local.setFreeType(book_info.getFreeType());
				
				String qishu_str=book_info.getQishu();
				book_local.setQishu(Integer.parseInt(qishu_str));
				
				book_local.setBkpath(book_info.getBkpath());
				
				book_local.setUpdatedate(book_info.getUpdatetime());
				
				String ifFree_str=book_info.getIfFree();
				boolean ifFree=false;
				// Only the exact string "true" gives true. "True", "false" or null give false.
				// This matches how cache_book_list_to_db writes booleans, with boolean + "".
				if (ifFree_str!=null&&ifFree_str.equals("true")) {
					ifFree=true;
				}
				book_local.setIfFree(ifFree);
				
				String can_download_str=book_info.getCanDL();
				boolean can_download=false;
				if (can_download_str!=null&&can_download_str.equals("true")) {
					can_download=true;
				}
				book_local.setCanDL(can_download);
				
				bookbkpzInfo pzInfo=new bookbkpzInfo();
				pzInfo.setBkmc(book_info.getBkmc());
				pzInfo.setBkdh(book_info.getBkdh());
				pzInfo.setBkpzid(book_info.getBkpzid());
				pzInfo.setSortid(book_info.getSortid());
				pzInfo.setSortmc(book_info.getSortmc());
				pzInfo.setDj(book_info.getDj());
				String rank_str=book_info.getRank();
				pzInfo.setRank(Integer.parseInt(rank_str));
				pzInfo.setLogoUrl(book_info.getLogoUrl());
				book_local.pzInfo=pzInfo;
				
				sort_book_list.add(book_local);
			}
			// The list is shown in the reverse of the order the DAO returns it.
			Collections.reverse(sort_book_list);
			Log.e("期刊分类详细列表 read catch db", "缓存数据条数："+all_book_list.size());
			return sort_book_list;
		}else {
			return sort_book_list;
		}
	}
	
	/**
	 * The network call runs synchronously on the calling thread, here the task's background
	 * thread. Its exceptions propagate to doInBackground. The list is returned as soon as the
	 * cache writer thread starts, so the cache may still be filling when onPostExecute shows the
	 * list.
	 */
	private List<bookbklistInfo>  cache_book_list_to_db(String sort_id) throws Exception {
		final List<bookbklistInfo> list_books_by_sort = HttpApi.getListBySortid_new(sort_id);
		if (list_books_by_sort != null) {
			// store the fetched list in the local cache without blocking the caller
			new Thread(new Runnable() {
				@Override
				public void run() {
					GregorianCalendar calendar = new GregorianCalendar();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					// Built from the Calendar fields with no zero padding and stored as each row's
					// insert date.
					String date = year+"-"+month+"-"+day;
					for (bookbklistInfo book_info_item : list_books_by_sort) {
						BookInfoBySortDTO	book_info_dto = new BookInfoBySortDTO();
						book_info_dto.setListid(book_info_item.listid);
						book_info_dto.setQishu( book_info_item.qishu + "");
						book_info_dto.setCoverPath( book_info_item.coverPath);
						book_info_dto.setBkpath(book_info_item.bkpath);
						book_info_dto.setBkdz(book_info_item.bkdz);
						book_info_dto.setInsertdate(date);
						// Keeps the date part; a missing or shorter update date is stored as it is.
						String updatedate=book_info_item.getUpdatedate();
						if (updatedate!=null&&updatedate.length()>=10) {
							updatedate=updatedate.substring(0, 10);
						}
						book_info_dto.setUpdatetime(updatedate);
						// Booleans are stored as "true" or "false", the form read_book_list_cache
						// maps back.
						book_info_dto.setIfFree(book_info_item.IfFree + "");
						book_info_dto.setBkmc(book_info_item.pzInfo.bkmc);
						book_info_dto.setBkdh(book_info_item.pzInfo.bkdh);
						book_info_dto.setBkpzid(book_info_item.pzInfo.bkpzid);
						book_info_dto.setSortid(book_info_item.pzInfo.sortid);
						book_info_dto.setSortmc(book_info_item.pzInfo.sortmc);
						book_info_dto.setHints(book_info_item.pzInfo.hits + "");
						book_info_dto.setDj(book_info_item.pzInfo.dj + "");
						book_info_dto.setRank(book_info_item.pzInfo.rank + "");
						book_info_dto.setLogoUrl(book_info_item.pzInfo.logoUrl);
						book_info_dto.setFreeType(book_info_item.FreeType);
						book_info_dto.setCanDL(book_info_item.canDL+"");
						// Deleting by listid before inserting means a repeat fetch replaces the
						// rows for those ids instead of adding duplicates.
						book_list_by_sort_dao.deleteBookInfo(getApplicationContext(), book_info_item.listid);
						book_list_by_sort_dao.insertBookInfo(getApplicationContext(), book_info_dto);
					}
					Log.e("期刊分类详细列表 catch to db", list_books_by_sort.size()+"");
				}
			}).start();
		}
		return list_books_by_sort;
	}

	@Override
	public void onClick(View v) {
		// Each cover carries its absolute index in book_list_data as its tag, set in getView. That
		// tag is how a tap finds its book.
		switch (v.getId()) {
		case R.id.iv_book1:
		case R.id.iv_book2:
		case R.id.iv_book3:
		case R.id.iv_book4:
		case R.id.iv_book5:
		case R.id.iv_book6:
		case R.id.iv_book7:
		case R.id.iv_book8:

			// The index is row * 3 + column. For example, the middle cover of the third row
			// (position 2, column 1) has tag 7.
			int index = (Integer) v.getTag();
			bookbklistInfo book_info = adapter.getlistitem(index);

			Intent intent = new Intent(this, QKJS_Activity.class);
			if (book_info.pzInfo!=null) {
				// dj is normalised to its string form before the book info goes into the intent.
				String dj=book_info.pzInfo.dj.toString();
				book_info.pzInfo.setDj(dj);
			}
			if (book_info.readdate!=null) {
				String readdate=String.valueOf(book_info.readdate).substring(0, 10);
				book_info.setReaddate(readdate);
			} 
			// updatedate is cut to its first 10 characters, the date part, only when it is at
			// least that long. A shorter value is passed on as it is.
			if (book_info.updatedate!=null&&book_info.updatedate.length()>=10) {
				String updatedate=String.valueOf(book_info.updatedate).substring(0, 10);
				book_info.setUpdatedate(updatedate);
			} 
			// The whole book object goes into the intent as an extra, which Android allows only
			// for Serializable or Parcelable values.
			intent.putExtra("book_info", book_info);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * Shared read access to book_list_data for the shelf adapters.
	 */
	private abstract class BaseShelfAdapter extends BaseAdapter {
		public bookbklistInfo getlistitem(int postion) {
			// A position past the end returns null. For example, 5 on a five-book list returns
			// null rather than throwing.
			return postion < book_list_data.size() ? book_list_data.get(postion) : null;
		}
		public int getlistsize() {
			return book_list_data.size();
		}
	}

	/**
	 * Lays book_list_data out three covers per row. The row count and each row's slice are derived
	 * from the list size.
	 */
	private class PhoneShelfAdapter extends BaseShelfAdapter {
		private int maxrowsize = 3;
		private int pic_width = 100;
		private LayoutInflater mInflater;

		public PhoneShelfAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// Splits the screen width into three covers, less 3 pixels each. For example, a
			// 720-pixel screen gives 237.
			pic_width = screenWidth / 3 - 3;
		}

		// one list row holds up to maxrowsize books
		@Override
		public int getCount() {
			// Ceiling division of the book count by three. For example, 7 books give 7 / 3 = 2
			// with remainder 1, so 3 rows; 6 books give exactly 2 rows.
			int size = 0;
			if (book_list_data == null || book_list_data.size() == 0) {
				size = 0;
			} else {
				size = book_list_data.size();
				if (size % maxrowsize == 0) {
					size = size / maxrowsize;
				} else {
					size = size / maxrowsize + 1;
				}
				
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewhold;
			if (convertView == null) {
				viewhold = new ViewHold();
				// A new row is inflated only when no recycled view is offered. Its child views are
				// looked up once and kept in the tag.
				convertView = mInflater.inflate(R.layout.list_shelf_phone_3, null);
				viewhold.ll_book1 = (LinearLayout) convertView.findViewById(R.id.ll_book1);
				viewhold.ll_book2 = (LinearLayout) convertView.findViewById(R.id.ll_book2);
				viewhold.ll_book3 = (LinearLayout) convertView.findViewById(R.id.ll_book3);
				viewhold.iv_book1 = (ImageView) convertView.findViewById(R.id.iv_book1);
				viewhold.iv_book2 = (ImageView) convertView.findViewById(R.id.iv_book2);
				viewhold.iv_book3 = (ImageView) convertView.findViewById(R.id.iv_book3);
				viewhold.iv_book1_free_logo_today=(ImageView) convertView.findViewById(R.id.iv_book1_free_logo_today);
				viewhold.iv_book2_free_logo_today=(ImageView) convertView.findViewById(R.id.iv_book2_free_logo_today);
				viewhold.iv_book3_free_logo_today=(ImageView) convertView.findViewById(R.id.iv_book3_free_logo_today);
				viewhold.iv_book1_free_logo_hour=(ImageView) convertView.findViewById(R.id.iv_book1_free_logo_hour);
				viewhold.iv_book2_free_logo_hour=(ImageView) convertView.findViewById(R.id.iv_book2_free_logo_hour);
				viewhold.iv_book3_free_logo_hour=(ImageView) convertView.findViewById(R.id.iv_book3_free_logo_hour);
				viewhold.iv_stop1=(ImageView) convertView.findViewById(R.id.iv_stop1);
				viewhold.iv_stop2=(ImageView) convertView.findViewById(R.id.iv_stop2);
				viewhold.iv_stop3=(ImageView) convertView.findViewById(R.id.iv_stop3);
				convertView.setTag(viewhold);
			} else {
				viewhold = (ViewHold) convertView.getTag();
			}
			// A full row holds three books and the last row holds the remainder. For example, with
			// 7 books at position 2, 3 * 3 = 9 > 7, so rowsize = 7 - 6 = 1.
			int rowsize = 0;
			if ((position + 1) * maxrowsize <= book_list_data.size()) {
				rowsize = maxrowsize;
			} else {
				rowsize = book_list_data.size() - maxrowsize * position;
			}
			for (int i = 0; i < rowsize; i++) {
				int index = maxrowsize * position + i;
				// The absolute index is 3 * position + i, the same value stored in the cover's
				// tag.
				bookbklistInfo book_info = book_list_data.get(index);
				String freeType=book_info.FreeType;
				if (i == 0) {
					// The stop image and the cover both carry the book's absolute index.
					viewhold.iv_stop1.setTag(index);
					viewhold.iv_book1.setTag(index);
					imagedownloader.download(book_info.coverPath, viewhold.iv_book1);
					// "FreeLimit" shows the hour badge and "FreeToday" the today badge, each hiding the
					// other; any other value, including null, hides both.
					if (freeType!=null&&freeType.equals("FreeLimit")) {
						viewhold.iv_book1_free_logo_hour.setVisibility(View.VISIBLE);
						viewhold.iv_book1_free_logo_today.setVisibility(View.GONE);
						viewhold.iv_book1_free_logo_hour.setTag(index);
					}
					else if (freeType!=null&&freeType.equals("FreeToday")) {
						viewhold.iv_book1_free_logo_today.setVisibility(View.VISIBLE);
						viewhold.iv_book1_free_logo_hour.setVisibility(View.GONE);
						viewhold.iv_book1_free_logo_today.setTag(index);
					}
					else {
						viewhold.iv_book1_free_logo_hour.setVisibility(View.GONE);
						viewhold.iv_book1_free_logo_today.setVisibility(View.GONE);
					}
					// With one book in the row, slots 2 and 3 become INVISIBLE. INVISIBLE keeps
					// their layout space, so the first cover keeps its width.
					if (rowsize == 1) {
						viewhold.ll_book2.setVisibility(View.INVISIBLE);
						viewhold.ll_book3.setVisibility(View.INVISIBLE);
					}
				} else if (i == 1) {
					viewhold.iv_stop2.setTag(index);
					viewhold.iv_book2.setTag(index);
					imagedownloader.download(book_info.coverPath, viewhold.iv_book2);
					if (freeType!=null&&freeType.equals("FreeLimit")) {
						viewhold.iv_book2_free_logo_hour.setVisibility(View.VISIBLE);
						viewhold.iv_book2_free_logo_today.setVisibility(View.GONE);
						viewhold.iv_book2_free_logo_hour.setTag(index);
					}
					else if (freeType!=null&&freeType.equals("FreeToday")) {
						viewhold.iv_book2_free_logo_today.setVisibility(View.VISIBLE);
						viewhold.iv_book2_free_logo_hour.setVisibility(View.GONE);
						viewhold.iv_book2_free_logo_today.setTag(index);
					}
					else {
						viewhold.iv_book2_free_logo_hour.setVisibility(View.GONE);
						viewhold.iv_book2_free_logo_today.setVisibility(View.GONE);
					}
					// A two-book row shows slot 2 and hides slot 3. Slot 2 is shown again here
					// because a recycled view may come from a one-book row.
					if (rowsize == 2) {
						viewhold.ll_book2.setVisibility(View.VISIBLE);
						viewhold.ll_book3.setVisibility(View.INVISIBLE);
					}
				} else if (i == 2) {
					viewhold.iv_stop3.setTag(index);
					viewhold.iv_book3.setTag(index);
					imagedownloader.download(book_info.coverPath, viewhold.iv_book3);
					if (freeType!=null&&freeType.equals("FreeLimit")) {
						viewhold.iv_book3_free_logo_hour.setVisibility(View.VISIBLE);
						viewhold.iv_book3_free_logo_today.setVisibility(View.GONE);
						viewhold.iv_book3_free_logo_hour.setTag(index);
					}
					else if (freeType!=null&&freeType.equals("FreeToday")) {
						viewhold.iv_book3_free_logo_today.setVisibility(View.VISIBLE);
						viewhold.iv_book3_free_logo_hour.setVisibility(View.GONE);
						viewhold.iv_book3_free_logo_today.setTag(index);
					}
					else {
						viewhold.iv_book3_free_logo_hour.setVisibility(View.GONE);
						viewhold.iv_book3_free_logo_today.setVisibility(View.GONE);
					}
					// A full row makes slots 2 and 3 visible again, undoing the hiding left by a
					// shorter row this view was recycled from.
					if (rowsize == 3) {
						viewhold.ll_book2.setVisibility(View.VISIBLE);
						viewhold.ll_book3.setVisibility(View.VISIBLE);
					}
				}
			}
			// Every call sets the activity as the click handler. Its onClick reads the cover's tag
			// to find the book.
			viewhold.iv_book1.setOnClickListener(FlymPad_Activity.this);
			viewhold.iv_book2.setOnClickListener(FlymPad_Activity.this);
			viewhold.iv_book3.setOnClickListener(FlymPad_Activity.this);
			
			// The stop images are hidden on every row, even though the loop above tags them.
			viewhold.iv_stop1.setVisibility(View.GONE);
			viewhold.iv_stop2.setVisibility(View.GONE);
			viewhold.iv_stop3.setVisibility(View.GONE);
			return convertView;
		}
		
		/**
		 * Holds a row's child views, found once at inflate time, so recycled rows skip
		 * findViewById.
		 */
		private class ViewHold {
			public LinearLayout ll_book1, ll_book2, ll_book3;
			public ImageView iv_book1, iv_book2, iv_book3;
			public ImageView iv_book1_free_logo_today, iv_book2_free_logo_today, iv_book3_free_logo_today;
			public ImageView iv_book1_free_logo_hour, iv_book2_free_logo_hour, iv_book3_free_logo_hour;
			public ImageView iv_stop1,iv_stop2,iv_stop3;
		}
	}
	
}
