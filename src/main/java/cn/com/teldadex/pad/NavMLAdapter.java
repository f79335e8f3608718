/*
 * Lists contents entries, one inflated row per entry showing its title, page and section name. A
 * section name shows only when it differs from the previous row's.
 */
package cn.com.teldadex.pad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.teldadex.pojo.bookbkmllist;

import com.raldavan.kind2_7.R;

import java.util.ArrayList;
import java.util.List;

public class NavMLAdapter extends BaseAdapter {

	private List<bookbkmllist> list = new ArrayList<bookbkmllist>();

	public NavMLAdapter(List<bookbkmllist> data,
			LayoutInflater layoutInflater) {

		// This is the caller's own list, so addItems and clear change it too.
		list = data;
		this.mLayoutInflater = layoutInflater;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		// Past the end, this returns the position itself, boxed, instead of an entry.
		return i < list.size() ? list.get(i) : i;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports the id 0.
		return 0;
	}

	private LayoutInflater mLayoutInflater;

	private bookbkmllist book_ml_item;

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View view = mLayoutInflater.inflate(R.layout.list_qkflml_list, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_lm = (TextView) view.findViewById(R.id.tv_lm);
		TextView tv_page = (TextView) view.findViewById(R.id.pageNum);

		if (i < list.size()) {
			book_ml_item = list.get(i);
			tv_title.setText(" · " + book_ml_item.title);
			tv_page.setText(book_ml_item.page);
			// The first row always shows its section with a leading dash; a later row hides its
			// section when it equals the previous row's. Sections A, A, B therefore give "-A",
			// hidden, "B".
			if (i == 0) {
				tv_lm.setText("-" + book_ml_item.lm);
				tv_page.setText(book_ml_item.page);
			} else {
				bookbkmllist pre = list.get(i - 1);
				if (book_ml_item.lm.equals(pre.lm)) {
					tv_lm.setVisibility(View.GONE);
				} else {
					tv_lm.setText(book_ml_item.lm);
					tv_page.setText(book_ml_item.page);
				}
			}
		}

		return view;
	}

	@SuppressWarnings("unchecked")
	public void addItems(List items) {
		// Appends to the shared list and refreshes the attached views.
		list.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the shared list without calling notifyDataSetChanged.
		list.clear();
	}

}
