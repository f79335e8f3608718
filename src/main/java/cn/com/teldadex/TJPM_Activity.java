/*
 * Shows a screen with two lists of periodicals, a ranking list and a hot list, and switches
 * between them with two header tabs; tapping a row opens QKJS_Activity with that book, and the
 * bottom and top bars open other screens. Each list is loaded in up to three steps: the in-memory
 * list on SpaceApplication, then rows read through the DAOs, and only when both are empty an
 * AsyncTask that fetches through HttpApi. The adapters read the activity's list fields on every
 * call, so new data reaches the screen when a field is replaced and a fresh adapter is set. Both
 * tasks share one task field, so only the latest download is kept, and onStop passes it to
 * CleanUtil.cancelTask.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.adapter.ImageDownloader;
import cn.com.teldadex.db.HotListBookInfoDAO;
import cn.com.teldadex.db.HotListBookInfoDTO;
import cn.com.teldadex.db.RankListBookInfoDAO;
import cn.com.teldadex.db.RankListBookInfoDTO;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkpzInfo;
import cn.com.teldadex.utils.CleanUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as the click listener for every list row in both adapters; other views use their own
 * anonymous listeners.
 */
public class TJPM_Activity extends BaseActivity implements OnClickListener{
	
	private View toolBar_bottom_fenlei, toolBar_bottom_home, toolBar_bottom_setting, toolBar_bottom_shouye, toolBar_bottom_tuijian;
	private ImageView toolBar_top_back,iv_org_logo,toolBar_top_delete,toolBar_top_search,toolBar_top_setting;
	private TextView toolBar_top_tuijian,toolBar_top_paiming;
	private ListView lv_tjpm_list_rank,lv_tjpm_list_hot;
	private BaseAdapter adapter_rank,adapter_hot;
	private ImageDownloader imagedownloader = SpaceApplication.imagedownloader;
	/**
	 * Both adapters read these two fields through the outer instance, so a new list takes effect
	 * once an adapter is set or notified; after a cache hit the field is the same object as the
	 * SpaceApplication list, not a copy.
	 */
	private List<bookbklistInfo> rank_list_book_data = new ArrayList<bookbklistInfo>();// 期刊排名列表数据
	private List<bookbklistInfo> hot_list_book_data = new ArrayList<bookbklistInfo>();//期刊热门列表数据
	/**
	 * Shared by getRankListTask and getHotListTask; whichever of getRankList or getHotList starts
	 * a download last holds it here, and the previous task is passed to CleanUtil.cancelTask
	 * first.
	 */
	private AsyncTask<?, ?, ?> getRankAndHotListtask;
	private ProgressBar progress;
	private HotListBookInfoDAO hot_list_book_dao;
	private RankListBookInfoDAO rank_list_book_dao;
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		// Hands the current download task to CleanUtil.cancelTask whenever the screen stops.
		CleanUtil.cancelTask(getRankAndHotListtask);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjpm);
		progress = (ProgressBar)findViewById(R.id.tjpm_progress);
		//初始化热门列表、排行列表数据读取
		hot_list_book_dao = new HotListBookInfoDAO();
		rank_list_book_dao = new RankListBookInfoDAO();
		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);
		// Marks this tab as the current one; its own listener below is empty, so tapping it stays
		// on this screen.
		toolBar_bottom_tuijian.setBackgroundResource(R.color.background_grey);
		toolBar_bottom_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TJPM_Activity.this,
						Setting_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_shouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TJPM_Activity.this,
						XKTJ_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TJPM_Activity.this,
						FenleiPad_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		toolBar_bottom_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TJPM_Activity.this,
						Home_Activity.class);
				startActivity(intent);
			}
		});
		//toolbar_top
		toolBar_top_back = (ImageView)findViewById(R.id.toolbar_iv_back);
		toolBar_top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar_top_delete = (ImageView)findViewById(R.id.toolbar_iv_delete);
		toolBar_top_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		toolBar_top_search = (ImageView)findViewById(R.id.toolbar_iv_search);
		toolBar_top_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转搜索页面
				Intent intent_search = new Intent(TJPM_Activity.this,Search_Activity.class);
				startActivity(intent_search);
			}
		});
		toolBar_top_setting = (ImageView)findViewById(R.id.toolbar_iv_setting);
		toolBar_top_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转设置页面
				Intent intent_setting = new Intent(TJPM_Activity.this, Setting_Activity.class);
				startActivity(intent_setting);
			}
		});

		iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		String org_logo_url = SpaceApplication.getPrefValue(StringConstants.logo_top_logo);
		// The organisation logo is only requested when a URL has been saved in the preference;
		// otherwise the layout's own image stays.
		if (org_logo_url != null) {
			//利用离线图片下载的方式，直接下载到组织logo imageview上面显示
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}
		
		//标题栏
		toolBar_top_tuijian = (TextView)findViewById(R.id.tv_tjpm_tj);
		toolBar_top_paiming = (TextView)findViewById(R.id.tv_tjpm_pm);
		// getHotList may fill hot_list_book_data at once from memory or the database, or start a
		// download; the adapter set right after shows whatever is present now, possibly nothing,
		// and getHotListTask swaps in a new adapter when the download ends.
		toolBar_top_tuijian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//1获取网络数据，缓存到真实内存或者数据库，2设置适配器，3展现到排名列表中,
				//1获取网络数据
				getHotList();
				adapter_hot = new HotListAdapter(TJPM_Activity.this);
				lv_tjpm_list_hot.setAdapter(adapter_hot);
				//2展现当前界面用户所需内容,隐藏另外一个
				lv_tjpm_list_rank.setVisibility(View.INVISIBLE);
				lv_tjpm_list_hot.setVisibility(View.VISIBLE);
			}
		});
		// Same steps as the recommend tab, for the ranking list; the two lists are swapped by
		// visibility, and onClick relies on that visibility to choose the adapter.
		toolBar_top_paiming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//1获取网络数据，缓存到真实内存或者数据库，2设置适配器，3展现到排名列表中
				//1获取网络数据
				getRankList();
				adapter_rank = new RankListAdapter(TJPM_Activity.this);
				lv_tjpm_list_rank.setAdapter(adapter_rank);
				//2展现当前界面用户所需内容,隐藏另外一个
				lv_tjpm_list_hot.setVisibility(View.INVISIBLE);
				lv_tjpm_list_rank.setVisibility(View.VISIBLE);
			}
		});
		
		//排名列表
		lv_tjpm_list_rank = (ListView)findViewById(R.id.lv_tjpm_list_rank);
		lv_tjpm_list_hot = (ListView)findViewById(R.id.lv_tjpm_list_hot);
		//1获取网络数据，缓存到真实内存或者数据库，2设置适配器，3展现到排名列表中
		getRankList();
		adapter_rank = new RankListAdapter(this);
		lv_tjpm_list_rank.setAdapter(adapter_rank);
		lv_tjpm_list_rank.setVisibility(View.VISIBLE);
	}
	
	//从排名列表中获取每一期杂志的相关资源，转接到期刊介绍页面
	private class RankListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private bookbklistInfo item;

		/**
		 * Holds only the inflater; all row data comes from the activity's rank_list_book_data.
		 */
		public RankListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		public bookbklistInfo getlistitem(int index){
			// Returns null past the end instead of throwing, so a stale position from a tapped row
			// gives null rather than an exception.
			return (index<rank_list_book_data.size()) ? 
					rank_list_book_data.get(index) : null;
		}
		public int getlistsize(){
			return rank_list_book_data.size();
		}
		
		@Override
		public int getCount() {
			return rank_list_book_data.size();
		}

		@Override
		public Object getItem(int position) {
			return (position<rank_list_book_data.size()) ? 
					rank_list_book_data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own listener and its own position tag.
			View view = mInflater.inflate(R.layout.list_paiming_list, null);
			//期刊整体给与点击事件－跳转到期刊介绍页面
			View ll_paiming = view.findViewById(R.id.ll_paiming);
			ll_paiming.setOnClickListener(TJPM_Activity.this);
			// The tag carries the row position; onClick reads it back as an Integer to look up the
			// book in the visible adapter.
			ll_paiming.setTag(position);
			ll_paiming.setOnClickListener(TJPM_Activity.this);
			//排名
			TextView tv_paiming_num = (TextView)view.findViewById(R.id.tv_paiming_num);
			//期刊封面
			ImageView iv_paiming_image = (ImageView)view.findViewById(R.id.iv_paiming_image);
			// Rows past the end of the data keep the layout's default text and image.
			if(position < rank_list_book_data.size()){
				if (position<=2) {//前三位显示名次
					// Position 0 shows "1" and position 2 shows "3"; from position 3 on no number
					// is written.
					tv_paiming_num.setText(String.valueOf(position+1));
				}
				// The item field is overwritten by each getView call and only ever holds the last
				// row bound.
				item = rank_list_book_data.get(position);
				String descript = item.pzInfo.bkmc;
				//给图片设置第一次加载页面时对应的ContentDescription信息
				iv_paiming_image.setContentDescription(descript+"");
				// item.pzInfo must be non-null here, as its logoUrl is read directly.
				SpaceApplication.imagedownloader.download(item.pzInfo.logoUrl, iv_paiming_image);
			}
			return view;
		}

	}
	
	//从热门列表中获取每一期杂志的相关资源，转接到期刊介绍页面
	private class HotListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private bookbklistInfo item;

		public HotListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		public bookbklistInfo getlistitem(int index){
			return (index<hot_list_book_data.size()) ? 
					hot_list_book_data.get(index) : null;
		}
		public int getlistsize(){
			return hot_list_book_data.size();
		}
		
		@Override
		public int getCount() {
			return hot_list_book_data.size();
		}

		@Override
		public Object getItem(int position) {
			return (position<hot_list_book_data.size()) ? 
					hot_list_book_data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same row layout and binding as RankListAdapter, except that the cover gets no
			// content description.
			View view = mInflater.inflate(R.layout.list_paiming_list, null);
			//期刊整体给与点击事件－跳转到期刊介绍页面
			View ll_paiming = view.findViewById(R.id.ll_paiming);
			ll_paiming.setOnClickListener(TJPM_Activity.this);
			ll_paiming.setTag(position);
			ll_paiming.setOnClickListener(TJPM_Activity.this);
			//排名
			TextView tv_paiming_num = (TextView)view.findViewById(R.id.tv_paiming_num);
			//期刊封面
			ImageView iv_paiming_image = (ImageView)view.findViewById(R.id.iv_paiming_image);
			if(position < hot_list_book_data.size()){
				if (position<=2) {//前三位显示名次
					tv_paiming_num.setText(String.valueOf(position+1));
				}
				item = hot_list_book_data.get(position);
				SpaceApplication.imagedownloader.download(item.pzInfo.logoUrl, iv_paiming_image);
			}
			return view;
		}

	}
	
	
	/**
	 * Started by getRankList only when both the in-memory list and the database hold no ranking
	 * rows.
	 */
	private class getRankListTask extends
	AsyncTask<String, Void, List<bookbklistInfo>> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected List<bookbklistInfo> doInBackground(String... params) {
		List<bookbklistInfo> list = null;
		try {
			// Returns the fetched list as soon as the network call finishes; the database write
			// started inside cache_rank_list_to_db is still running on its own thread.
			list = cache_rank_list_to_db();
		} catch (Exception e) {
			// On any failure list stays null, so onPostExecute only hides the progress bar and the
			// current data stays on screen.
			doError(e);
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<bookbklistInfo> result) {
		super.onPostExecute(result);
		progress.setVisibility(View.GONE);
		if (result != null) {
			//先缓存当到当前系统中
			rank_list_book_data = result;
			// A new adapter is set instead of only notifying the old one, so the list view starts
			// again with the replaced data.
			adapter_rank = new RankListAdapter(TJPM_Activity.this);
			lv_tjpm_list_rank.setAdapter(adapter_rank);
			adapter_rank.notifyDataSetChanged();
			// Shown only when the user has not switched to the hot list meanwhile.
			if (lv_tjpm_list_hot.getVisibility() != View.VISIBLE) {
				lv_tjpm_list_rank.setVisibility(View.VISIBLE);
			}
			//缓存到真实内存中
			SpaceApplication.cache_rank_list = result;
		}
	}

}



	@Override
	public void onClick(View v) {
		// Only rows carry the ll_paiming id; any other view that routes here does nothing.
		switch (v.getId()) {
		case R.id.ll_paiming://排名，热门列表分别进行处理，设置tag
			int index_phone = (Integer) v.getTag();
			bookbklistInfo book_info = null;
			// Both lists use the same row id and the tag is only a position, so the visible list
			// decides which adapter the position belongs to; with neither list visible book_info
			// stays null and no screen opens.
			if(lv_tjpm_list_rank.getVisibility()==View.VISIBLE){
				book_info = (bookbklistInfo) adapter_rank.getItem(index_phone);
			}else if(lv_tjpm_list_hot.getVisibility()==View.VISIBLE){
				book_info = (bookbklistInfo) adapter_hot.getItem(index_phone);
			}
			Intent intent = new Intent(TJPM_Activity.this,QKJS_Activity.class);
			if(book_info!=null && book_info.pzInfo!=null){
				// dj must be non-null when pzInfo is set, since toString is called on it.
				String dj = book_info.pzInfo.dj.toString();
				book_info.pzInfo.setDj(dj);
			}
			if(book_info!=null && book_info.readdate!=null){
				// Keeps the first ten characters and needs at least ten, as no length is checked;
				// the change is made on the shared list object, and a value already ten long stays
				// the same on a later tap.
				String readdate = String.valueOf(book_info.readdate).substring(0, 10);
				book_info.setReaddate(readdate);
			}
			// Unlike readdate, an update date shorter than ten characters is passed on unchanged.
			if(book_info!=null && book_info.updatedate!=null && book_info.updatedate.length()>=10){
				String updatedate = String.valueOf(book_info.updatedate).substring(0, 10);
				book_info.setUpdatedate(updatedate);
			}
			//对于考虑到没有从网络上获取数据，点击项为空值，做处理
			if(book_info!=null){
				intent.putExtra("book_info", book_info);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Mirror of getRankListTask for the hot list, started by getHotList when memory and database
	 * are both empty.
	 */
	private class getHotListTask extends
	AsyncTask<String, Void, List<bookbklistInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<bookbklistInfo> doInBackground(String... params) {
			List<bookbklistInfo> list = null;
			try {
				list = cache_hot_list_to_db();
			} catch (Exception e) {
				doError(e);
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<bookbklistInfo> result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			if (result != null) {
				//先缓存当到当前系统中
				hot_list_book_data = result;
				// A new adapter is set for the same reason as in getRankListTask, and the memory
				// list below is filled the same way.
				adapter_hot = new HotListAdapter(TJPM_Activity.this);
				lv_tjpm_list_hot.setAdapter(adapter_hot);
				adapter_hot.notifyDataSetChanged();
				// Shown only when the user has not switched back to the ranking list meanwhile.
				if (lv_tjpm_list_rank.getVisibility() != View.VISIBLE) {
					lv_tjpm_list_hot.setVisibility(View.VISIBLE);
				}
				//缓存到真实内存中
				SpaceApplication.cache_hot_list = result;
			}
		}

	}
	
	//读取数据库中缓存的排名列表数据
	private ArrayList<bookbklistInfo> read_rank_list_cache(){
		// Turns stored rows, which keep every field as a string, back into bookbklistInfo objects
		// with a pzInfo; it always returns a list, empty when the DAO returns null.
		ArrayList<RankListBookInfoDTO> all_book_list = rank_list_book_dao.getAllBookList(this);
		ArrayList<bookbklistInfo> rank_book_list = new ArrayList<bookbklistInfo>();
		if(all_book_list!=null){
			for(RankListBookInfoDTO book : all_book_list){
				bookbklistInfo book_local = new bookbklistInfo();
				book_local.setBkdz(book.getBkdz());
				book_local.setCoverPath(book.getCoverPath());
				book_local.setListid(book.getListid());
				book_local.setFreeType(book.getFreeType());
				String qishu_str = book.getQishu();
				// qishu must be stored as a decimal integer, as cache_rank_list_to_db writes it
				// from book.qishu; a null or non-numeric value throws NumberFormatException to the
				// caller.
				book_local.setQishu(Integer.parseInt(qishu_str));
				book_local.setBkpath(book.getBkpath());
				book_local.setUpdatedate(book.getUpdatetime());
				String ifFree_str = book.getIfFree();
				boolean ifFree = false;
				// Only the exact text "true" gives true; null, "false" or any other spelling give
				// false, which matches the boolean text written by cache_rank_list_to_db.
				if(ifFree_str!=null && ifFree_str.equals("true")){
					ifFree=true;
				}
				book_local.setIfFree(ifFree);
				String can_download_str =book.getCanDL();
				boolean can_download = false;
				if(can_download_str!=null && can_download_str.equals("true")){
					can_download = true;
				}
				book_local.setCanDL(can_download);
				//bookbkpzInfo
				bookbkpzInfo pzInfo = new bookbkpzInfo();
				pzInfo.setBkmc(book.getBkmc());
				pzInfo.setBkdh(book.getBkdh());
				pzInfo.setBkpzid(book.getBkpzid());
				pzInfo.setSortid(book.getSortid());
				pzInfo.setSortmc(book.getSortmc());
				pzInfo.setDj(book.getDj());
				String rank_str = book.getRank();
				// rank follows the same parsing rule as qishu.
				pzInfo.setRank(Integer.parseInt(rank_str));
				pzInfo.setLogoUrl(book.getLogoUrl());
				book_local.pzInfo = pzInfo;
				
				rank_book_list.add(book_local);
			}
			Log.e("期刊排名列表 read catch db", "缓存数据条数："+all_book_list.size());
		}
		//缓存到内存中
		SpaceApplication.cache_rank_list = rank_book_list;
		return rank_book_list;
	}
	
	//读取数据库中缓存的热门列表数据
	private ArrayList<bookbklistInfo> read_hot_list_cache(){
		// Same conversion as read_rank_list_cache, from the hot-list table, with the same parsing
		// rules for qishu, rank and the boolean flags.
		ArrayList<HotListBookInfoDTO> all_book_list = hot_list_book_dao.getAllBookList(this);
		ArrayList<bookbklistInfo> hot_book_list = new ArrayList<bookbklistInfo>();
		if(all_book_list!=null){
			for(HotListBookInfoDTO book : all_book_list){
				bookbklistInfo book_local = new bookbklistInfo();
				book_local.setBkdz(book.getBkdz());
				book_local.setCoverPath(book.getCoverPath());
				book_local.setListid(book.getListid());
				book_local.setFreeType(book.getFreeType());
				String qishu_str = book.getQishu();
				book_local.setQishu(Integer.parseInt(qishu_str));
				book_local.setBkpath(book.getBkpath());
				book_local.setUpdatedate(book.getUpdatetime());
				String ifFree_str = book.getIfFree();
				boolean ifFree = false;
				if(ifFree_str!=null && ifFree_str.equals("true")){
					ifFree=true;
				}
				book_local.setIfFree(ifFree);
				String can_download_str =book.getCanDL();
				boolean can_download = false;
				if(can_download_str!=null && can_download_str.equals("true")){
					can_download = true;
				}
				book_local.setCanDL(can_download);
				//bookbkpzInfo
				bookbkpzInfo pzInfo = new bookbkpzInfo();
				pzInfo.setBkmc(book.getBkmc());
				pzInfo.setBkdh(book.getBkdh());
				pzInfo.setBkpzid(book.getBkpzid());
				pzInfo.setSortid(book.getSortid());
				pzInfo.setSortmc(book.getSortmc());
				pzInfo.setDj(book.getDj());
				String rank_str = book.getRank();
				pzInfo.setRank(Integer.parseInt(rank_str));
				pzInfo.setLogoUrl(book.getLogoUrl());
				book_local.pzInfo = pzInfo;
				
				hot_book_list.add(book_local);
			}
			Log.e("热门期刊列表 read catch db", "缓存数据条数："+all_book_list.size());
		}
		//缓存到真实内存中
		SpaceApplication.cache_hot_list = hot_book_list;
		return hot_book_list;
	}
	
	private List<bookbklistInfo> cache_rank_list_to_db() throws Exception{
		// Exceptions from HttpApi.getRankList are not caught here and reach doInBackground; a null
		// result skips the database write and is returned as null.
		final List<bookbklistInfo> rank_list_books = HttpApi.getRankList();
		if(rank_list_books!=null){
			//然后批量插入到数据库中
			new Thread(new Runnable() {
				@Override
				public void run() {
					//存储到数据库中,同时存储插入日期
					//获取当前时间
					GregorianCalendar calendar = new GregorianCalendar();
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH counts from zero and nothing is padded, so the fifth day of
					// the first month gives month 0 and day 5 in the stored insert date.
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					String date = year+"-"+month+"-"+day;
					for(bookbklistInfo book : rank_list_books){
						RankListBookInfoDTO dto = new RankListBookInfoDTO();
						dto.setListid(book.listid);
						dto.setQishu(book.qishu+"");
						dto.setCoverPath(book.coverPath);
						dto.setBkpath(book.bkpath);
						dto.setBkdz(book.bkdz);
						dto.setInsertdate(date);
						// Keeps the date part; a missing or shorter update date is stored as it is.
						String updatedate = book.getUpdatedate();
						if (updatedate != null && updatedate.length() >= 10) {
							updatedate = updatedate.substring(0, 10);
						}
						dto.setUpdatetime(updatedate);
						dto.setIfFree(book.IfFree+"");
						// Each book must carry a non-null pzInfo, as its fields are read without a
						// check.
						dto.setBkmc(book.pzInfo.bkmc);
						dto.setBkdh(book.pzInfo.bkdh);
						dto.setBkpzid(book.pzInfo.bkpzid);
						dto.setSortid(book.pzInfo.sortid);
						dto.setSortmc(book.pzInfo.sortmc);
						dto.setHints(book.pzInfo.hits+"");
						dto.setDj(book.pzInfo.dj+"");
						dto.setRank(book.pzInfo.rank+"");
						dto.setLogoUrl(book.pzInfo.logoUrl);
						dto.setFreeType(book.FreeType);
						dto.setCanDL(book.canDL+"");
						//首先删除数据库中保存单条数据，根据数据唯一期刊id(listid)
						rank_list_book_dao.deleteBookInfo(getApplicationContext(), book.listid);
						rank_list_book_dao.insertBookInfo(getApplicationContext(), dto);
					}
					Log.e("期刊排名列表 catch to db", ""+rank_list_books.size());
				}
			}).start();
		}
		return rank_list_books;
	}
	
	private List<bookbklistInfo> cache_hot_list_to_db() throws Exception{
		// Same fetch and background write as cache_rank_list_to_db, using HttpApi.getHotList and
		// the hot-list DAO and table.
		final List<bookbklistInfo> hot_list_books = HttpApi.getHotList();
		if(hot_list_books!=null){
			//然后批量插入到数据库中
			new Thread(new Runnable() {
				@Override
				public void run() {
					//存储到数据库中,同时存储插入日期
					//获取当前时间
					GregorianCalendar calendar = new GregorianCalendar();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					String date = year+"-"+month+"-"+day;
					for(bookbklistInfo book : hot_list_books){
						HotListBookInfoDTO dto = new HotListBookInfoDTO();
						dto.setListid(book.listid);
						dto.setQishu(book.qishu+"");
						dto.setCoverPath(book.coverPath);
						dto.setBkpath(book.bkpath);
						dto.setBkdz(book.bkdz);
						dto.setInsertdate(date);
						// Keeps the date part; a missing or shorter update date is stored as it
						// is.
						String updatedate = book.getUpdatedate();
						if (updatedate != null && updatedate.length() >= 10) {
							updatedate = updatedate.substring(0, 10);
						}
						dto.setUpdatetime(updatedate);
						dto.setIfFree(book.IfFree+"");
						dto.setBkmc(book.pzInfo.bkmc);
						dto.setBkdh(book.pzInfo.bkdh);
						dto.setBkpzid(book.pzInfo.bkpzid);
						dto.setSortid(book.pzInfo.sortid);
						dto.setSortmc(book.pzInfo.sortmc);
						dto.setHints(book.pzInfo.hits+"");
						dto.setDj(book.pzInfo.dj+"");
						dto.setRank(book.pzInfo.rank+"");
						dto.setLogoUrl(book.pzInfo.logoUrl);
						dto.setFreeType(book.FreeType);
						dto.setCanDL(book.canDL+"");
						//首先删除数据库中保存单条数据，根据数据唯一期刊id(listid)
						hot_list_book_dao.deleteBookInfo(getApplicationContext(), book.listid);
						hot_list_book_dao.insertBookInfo(getApplicationContext(), dto);
					}
					Log.e("热门期刊列表 catch to db", ""+hot_list_books.size());
				}
			}).start();
		}
		return hot_list_books;
	}
	//获取期刊排行列表
	private void getRankList() {
		//优先缓存到真实列表中
		if(SpaceApplication.cache_rank_list.size()>0){
			this.rank_list_book_data = SpaceApplication.cache_rank_list;
		}else{
			//读取数据库中数据库中数据
			ArrayList<bookbklistInfo> rank_list_cache = read_rank_list_cache();
			if(rank_list_cache.size()==0){
				//开启子线程,联网获取网络数据
				CleanUtil.cancelTask(getRankAndHotListtask);
				getRankAndHotListtask = new getRankListTask().execute();
			}else{
				this.rank_list_book_data = rank_list_cache;
			}
		}
	}
	//获取期刊热门列表
	private void getHotList() {
		//优先缓存到真实列表中
		if(SpaceApplication.cache_hot_list.size()>0){
			this.hot_list_book_data = SpaceApplication.cache_hot_list;
		}else{
			//读取数据库中数据库中数据
			ArrayList<bookbklistInfo> hot_list_cache = read_hot_list_cache();
			if(hot_list_cache.size()==0){
				//开启子线程,联网获取网络数据
				CleanUtil.cancelTask(getRankAndHotListtask);
				getRankAndHotListtask = new getHotListTask().execute();
			}else{
				this.hot_list_book_data = hot_list_cache;
			}
		}
	}
}
