package cn.com.teldadex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teldadex.adapter.ImageDownloader;
import cn.com.teldadex.db.BookInfoDAO;
import cn.com.teldadex.db.BookInfoDTO;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkpzInfo;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.List;

public class LatestReading_Activity extends BaseActivity implements android.view.View.OnClickListener,android.view.View.OnLongClickListener {
	private View toolBar_bottom_shouye;
	private View toolBar_bottom_fenlei;
	private View toolBar_bottom_tuijian;
	private View toolBar_bottom_home;
	private View toolBar_bottom_setting;
	private ImageView iv_org_logo;
	private TextView tv_favourite_edit;
	private ImageView toolBar_top_back;
	private ImageView toolBar_top_setting;

	private BookInfoDAO bookinfodao;
	private List<BookInfoDTO> list_data;
	private BaseShelfAdapter adapter;
	private ListView lv_latest_read_list;
	private ImageDownloader imagedownloader = SpaceApplication.imagedownloader;

	private boolean delete = false;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_reading);

		toolBar_bottom_shouye = findViewById(R.id.daohang_shouye);
		toolBar_bottom_fenlei = findViewById(R.id.daohang_fenlei);
		toolBar_bottom_tuijian = findViewById(R.id.daohang_tuijian);
		toolBar_bottom_home = findViewById(R.id.daohang_home);
		toolBar_bottom_setting = findViewById(R.id.daohang_setting);

		toolBar_bottom_home.setBackgroundResource(R.color.background_grey);
		toolBar_bottom_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LatestReading_Activity.this, Setting_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_shouye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LatestReading_Activity.this, XKTJ_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_fenlei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LatestReading_Activity.this, QKJS_Activity.class);
				bookbklistInfo book_info = SpaceApplication.cache_book_bklist_info;
				//转换时间和等级
				if (book_info != null) {
					
					if (book_info.pzInfo != null) {
						String dj = book_info.pzInfo.dj.toString();
						book_info.pzInfo.setDj(dj);
					}
					if (book_info.readdate != null) {
						String readdate = String.valueOf(book_info.readdate).substring(0, 10);
						book_info.setReaddate(readdate);
					}
					if (book_info.updatedate != null) {
						String updatedate = String.valueOf(book_info.updatedate).substring(0, 10);
						book_info.setUpdatedate(updatedate);
					}
					
					intent.putExtra("book_info", book_info);
					startActivity(intent);
				}

			}
		});
		toolBar_bottom_tuijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LatestReading_Activity.this, TJPM_Activity.class);
				startActivity(intent);
			}
		});
		toolBar_bottom_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LatestReading_Activity.this, Home_Activity.class);
				startActivity(intent);
			}
		});

		toolBar_top_back = (ImageView) findViewById(R.id.toolbar_iv_back);
		toolBar_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar_top_setting = (ImageView) findViewById(R.id.toolbar_iv_setting);
		toolBar_top_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_setting = new Intent(LatestReading_Activity.this, Setting_Activity.class);
				startActivity(intent_setting);
			}
		});

		// 设置动态管理机构logo
		iv_org_logo = (ImageView) findViewById(R.id.iv_org_logo);
		String org_logo_url = SpaceApplication.getPrefValue(StringConstants.logo_mag_logo);
		if (org_logo_url != null) {
			SpaceApplication.imagedownloader.download(org_logo_url, iv_org_logo);
		}

		tv_favourite_edit = (TextView) findViewById(R.id.favourite_edit);
		tv_favourite_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete = !delete;
				adapter.notifyDataSetChanged();

			}
		});

		bookinfodao = new BookInfoDAO();
		list_data = new ArrayList<BookInfoDTO>();

		lv_latest_read_list = (ListView) findViewById(R.id.lv_latest_read_list);


		adapter = new PhoneShelfAdapter(this);
		lv_latest_read_list.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		prelistview();

	};

	private void prelistview() {
		list_data.clear();
		List<BookInfoDTO> list = bookinfodao.getAllBookList(getApplicationContext());
		if (list != null && list.size() > 0) {
			list_data.addAll(list);
		}
		adapter.notifyDataSetChanged();

	}

	private abstract class BaseShelfAdapter extends BaseAdapter {

		public BookInfoDTO getlistitem(int position) {
			return position < list_data.size() ? list_data.get(position) : null;
		};

		public int getlistsize() {
			return list_data.size();
		}
	}

	private class PhoneShelfAdapter extends BaseShelfAdapter {
		private LayoutInflater mInflater;
		private int maxrowsize = 3;

		public PhoneShelfAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screen_width = metrics.widthPixels;

		}

		@Override
		public int getCount() {
			int list_size;
			if (list_data == null || list_data.size() == 0) {
				list_size = 0;
			} else {
				int size = list_data.size();
				int temp = size % maxrowsize;
				if (temp == 0) {
					list_size = size / maxrowsize;
				} else {
					list_size = size / maxrowsize + 1;
				}
			}

			return list_size;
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
				convertView = mInflater.inflate(R.layout.list_shelf_phone_3, null);
				viewhold = new ViewHold();

				viewhold.ll_book1 = (LinearLayout) convertView.findViewById(R.id.ll_book1);
				viewhold.ll_book2 = (LinearLayout) convertView.findViewById(R.id.ll_book2);
				viewhold.ll_book3 = (LinearLayout) convertView.findViewById(R.id.ll_book3);

				viewhold.iv_book1 = (ImageView) convertView.findViewById(R.id.iv_book1);
				viewhold.iv_book2 = (ImageView) convertView.findViewById(R.id.iv_book2);
				viewhold.iv_book3 = (ImageView) convertView.findViewById(R.id.iv_book3);


				viewhold.iv_stop1 = (ImageView) convertView.findViewById(R.id.iv_stop1);
				viewhold.iv_stop2 = (ImageView) convertView.findViewById(R.id.iv_stop2);
				viewhold.iv_stop3 = (ImageView) convertView.findViewById(R.id.iv_stop3);

				convertView.setTag(viewhold);
			} else {
				viewhold = (ViewHold) convertView.getTag();
			}
			// 总数据大小
			int list_size = list_data.size();
			int rowsize = 0;
			if ((position + 1) * maxrowsize <= list_size) {
				rowsize = maxrowsize;
			} else {
				rowsize = list_size - maxrowsize * position;
			}
			for (int i = 0; i < rowsize; i++) {
				// 行数据对应总数据
				int index = maxrowsize * position + i;
				BookInfoDTO map_data = list_data.get(index);
				if (i == 0) {
					viewhold.iv_stop1.setTag(index);
					viewhold.iv_book1.setTag(index);
					imagedownloader.download(map_data.getCoverPath(), viewhold.iv_book1);

					// 最后一行
					if (rowsize == 1) {

						viewhold.ll_book2.setVisibility(View.INVISIBLE);
						viewhold.ll_book3.setVisibility(View.INVISIBLE);
					}
				} else if (i == 1) {
					viewhold.iv_stop2.setTag(index);
					viewhold.iv_book2.setTag(index);
					imagedownloader.download(map_data.getCoverPath(), viewhold.iv_book2);


					// 最后一行
					if (rowsize == 2) {

						viewhold.ll_book2.setVisibility(View.VISIBLE);
						viewhold.ll_book3.setVisibility(View.INVISIBLE);
					}
				} else if (i == 2) {
					viewhold.iv_stop3.setTag(index);
					viewhold.iv_book3.setTag(index);
					imagedownloader.download(map_data.getCoverPath(), viewhold.iv_book3);


					// 最后一行
					if (rowsize == 3) {

						viewhold.ll_book2.setVisibility(View.VISIBLE);
						viewhold.ll_book3.setVisibility(View.VISIBLE);
					}
				}
			}

			viewhold.iv_book1.setOnClickListener(LatestReading_Activity.this);
			viewhold.iv_book2.setOnClickListener(LatestReading_Activity.this);
			viewhold.iv_book3.setOnClickListener(LatestReading_Activity.this);
			// 长按封面切换删除状态
			viewhold.iv_book1.setOnLongClickListener(LatestReading_Activity.this);
			viewhold.iv_book2.setOnLongClickListener(LatestReading_Activity.this);
			viewhold.iv_book3.setOnLongClickListener(LatestReading_Activity.this);

			viewhold.iv_stop1.setOnClickListener(LatestReading_Activity.this);
			viewhold.iv_stop2.setOnClickListener(LatestReading_Activity.this);
			viewhold.iv_stop3.setOnClickListener(LatestReading_Activity.this);

			if (delete) {
				viewhold.iv_stop1.setVisibility(View.VISIBLE);
				viewhold.iv_stop2.setVisibility(View.VISIBLE);
				viewhold.iv_stop3.setVisibility(View.VISIBLE);
			} else {
				viewhold.iv_stop1.setVisibility(View.GONE);
				viewhold.iv_stop2.setVisibility(View.GONE);
				viewhold.iv_stop3.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHold {
			public ImageView iv_book1;
			public ImageView iv_book2;
			public ImageView iv_book3;

			public ImageView iv_stop1;
			public ImageView iv_stop2;
			public ImageView iv_stop3;

			public LinearLayout ll_book1;
			public LinearLayout ll_book2;
			public LinearLayout ll_book3;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_book1:

		case R.id.iv_book2:

		case R.id.iv_book3:

		case R.id.iv_book4:

		case R.id.iv_book5:

		case R.id.iv_book6:

		case R.id.iv_book7:

		case R.id.iv_book8:

			Integer index = (Integer) v.getTag();
			BookInfoDTO book_dto = adapter.getlistitem(index);

			bookbklistInfo book_info = convertFromDAO(book_dto);
			Intent intent = new Intent(LatestReading_Activity.this, QKJS_Activity.class);
			intent.putExtra("book_info", book_info);
			startActivity(intent);

			break;
		case R.id.iv_stop1:

		case R.id.iv_stop2:

		case R.id.iv_stop3:

		case R.id.iv_stop4:

		case R.id.iv_stop5:

		case R.id.iv_stop6:

		case R.id.iv_stop7:

		case R.id.iv_stop8:
			index = (Integer) v.getTag();
			bookinfodao.deleteBookInfo(getApplicationContext(), adapter.getlistitem(index).getListid());
			prelistview();
			break;

		default:
			break;
		}

	}

	private bookbklistInfo convertFromDAO(BookInfoDTO book) {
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
		if (ifFree_str != null && ifFree_str.equals("true")) {
			ifFree = true;
		}

		book_local.setIfFree(ifFree);
		String can_download_str = book.getCanDL();
		boolean can_download = false;
		if (can_download_str != null && can_download_str.equals("true")) {
			can_download = true;
		}
		book_local.setCanDL(can_download);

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

		return book_local;
	}

	@Override
	public boolean onLongClick(View v) {
		delete = !delete;
		adapter.notifyDataSetChanged();
		return true; // the long press is used up, so no click follows
	}
}
