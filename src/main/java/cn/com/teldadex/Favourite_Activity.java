/*
 * Screen listing the favourites read from the local table, three covers per list row. The list is
 * reloaded on every resume, so changes made elsewhere show when the user returns. The edit button
 * flips a shared flag and redraws, which shows or hides a delete badge on each cover. Covers and
 * badges carry the book's list index as tag and share one click handler: a cover opens the issue
 * screen with the book converted to bookbklistInfo, and a badge deletes the book and reloads.
 */
package cn.com.teldadex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.teldadex.db.FavouriteBookInfoDAO;
import cn.com.teldadex.db.FavouriteBookInfoDTO;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.pojo.bookbkpzInfo;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite issues, three covers to a row; edit mode shows the delete badges.
 */
public class Favourite_Activity extends BaseActivity implements OnClickListener {
	/**
	 * Slot i of a row uses LL_BOOK[i], IV_BOOK[i] and IV_STOP[i], so the three arrays must stay in
	 * the same order.
	 */
	private static final int[] LL_BOOK = { R.id.ll_book1, R.id.ll_book2, R.id.ll_book3 };
	private static final int[] IV_BOOK = { R.id.iv_book1, R.id.iv_book2, R.id.iv_book3 };
	private static final int[] IV_STOP = { R.id.iv_stop1, R.id.iv_stop2, R.id.iv_stop3 };

	private FavouriteBookInfoDAO favourite_dao = new FavouriteBookInfoDAO();
	private List<FavouriteBookInfoDTO> list_data = new ArrayList<FavouriteBookInfoDTO>();
	private BaseAdapter adapter;
	/**
	 * Edit mode; getView reads it for every badge, so a redraw is enough to apply a change.
	 */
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
		setContentView(R.layout.activity_favourite);
		initDaohang(R.id.daohang_home);
		findViewById(R.id.toolbar_iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.favourite_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete = !delete;
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new ShelfAdapter();
		((ListView) findViewById(R.id.lv_favourite_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		prelistview();
	}

	private void prelistview() {
		// The DAO returns null rather than an empty list when the table is empty, hence the check;
		// clearing first drops books that were removed.
		list_data.clear();
		List<FavouriteBookInfoDTO> list = favourite_dao.getAllBookList(getApplicationContext());
		if (list != null) {
			list_data.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	private class ShelfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rounds up: 7 favourites give (7+2)/3 = 3 rows, 6 give 2, and 0 give none.
			return (list_data.size() + 2) / 3;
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
			if (convertView == null) {
				convertView = LayoutInflater.from(Favourite_Activity.this).inflate(R.layout.list_shelf_phone_3, null);
			}
			for (int i = 0; i < 3; i++) {
				int index = position * 3 + i;
				// Past the end in the last row: with 7 books, row 2 shows index 6 and hides the
				// slots for 7 and 8. INVISIBLE keeps their width, so the covers stay aligned.
				if (index >= list_data.size()) {
					convertView.findViewById(LL_BOOK[i]).setVisibility(View.INVISIBLE);
					continue;
				}
				convertView.findViewById(LL_BOOK[i]).setVisibility(View.VISIBLE);
				ImageView iv_book = (ImageView) convertView.findViewById(IV_BOOK[i]);
				View iv_stop = convertView.findViewById(IV_STOP[i]);
				// The tag is the index into list_data that onClick reads back; rows are recycled,
				// so it is reset on every bind.
				iv_book.setTag(index);
				iv_stop.setTag(index);
				SpaceApplication.imagedownloader.download(list_data.get(index).getCoverPath(), iv_book);
				iv_book.setOnClickListener(Favourite_Activity.this);
				iv_stop.setOnClickListener(Favourite_Activity.this);
				iv_stop.setVisibility(delete ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Covers and badges both carry the index tag, so the lookup works for either kind of view.
		FavouriteBookInfoDTO book = list_data.get((Integer) v.getTag());
		switch (v.getId()) {
		case R.id.iv_book1:
		case R.id.iv_book2:
		case R.id.iv_book3:
			Intent intent = new Intent(Favourite_Activity.this, QKJS_Activity.class);
			intent.putExtra("book_info", convertFromDTO(book));
			startActivity(intent);
			break;
		case R.id.iv_stop1:
		case R.id.iv_stop2:
		case R.id.iv_stop3:
			favourite_dao.deleteFavouriteBookInfo(getApplicationContext(), book.getListid());
			// Reloading rebuilds list_data from the table, so the indices and tags shift to the
			// remaining books.
			prelistview();
			break;
		default:
			break;
		}
	}

	private bookbklistInfo convertFromDTO(FavouriteBookInfoDTO book) {
		bookbklistInfo book_local = new bookbklistInfo();
		book_local.setBkdz(book.getBkdz());
		book_local.setCoverPath(book.getCoverPath());
		book_local.setListid(book.getListid());
		book_local.setFreeType(book.getFreeType());
		// qishu and rank are stored as text; parseInt throws NumberFormatException unless they
		// hold decimal integers.
		book_local.setQishu(Integer.parseInt(book.getQishu()));
		book_local.setBkpath(book.getBkpath());
		book_local.setUpdatedate(book.getUpdatetime());
		// Only the exact string "true" becomes true; null or any other text gives false.
		book_local.setIfFree("true".equals(book.getIfFree()));
		book_local.setCanDL("true".equals(book.getCanDL()));

		bookbkpzInfo pzInfo = new bookbkpzInfo();
		pzInfo.setBkmc(book.getBkmc());
		pzInfo.setBkdh(book.getBkdh());
		pzInfo.setBkpzid(book.getBkpzid());
		pzInfo.setSortid(book.getSortid());
		pzInfo.setSortmc(book.getSortmc());
		pzInfo.setDj(book.getDj());
		pzInfo.setRank(Integer.parseInt(book.getRank()));
		pzInfo.setLogoUrl(book.getLogoUrl());
		book_local.pzInfo = pzInfo;
		return book_local;
	}
}
