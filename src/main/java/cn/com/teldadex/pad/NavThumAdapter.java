/*
 * Supplies the cells of a page-thumbnail grid, where cell 0 is a blank spacer and each later cell
 * downloads a small page image and shows a page label shifted by py. The image URL is built from
 * HOST, the book path and the folder segment, so setBookPath and setBookDz must be called before
 * the grid first draws. ImageDownloader fetches each image into the recycled ImageView.
 */
package cn.com.teldadex.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.adapter.ImageDownloader;
import cn.com.teldadex.http.HttpApi;

import com.raldavan.kind2_7.R;

public class NavThumAdapter extends BaseAdapter {
	private static final String TWOPATH = "/books/";
	private static final String HOST = HttpApi.BOOKANURL;
	private LayoutInflater mLayoutInflater;
	private int totalPage;
	private Context mContext;
	private int py;
	private String mBookPath, mBookDz;

	public NavThumAdapter(Context context, LayoutInflater inflater, int totalpage, int py) {
		mLayoutInflater = inflater;
		this.totalPage = totalpage;
		mContext = context;
		this.py = py;
	}

	public int getCount() {
		// One extra cell for the blank spacer at position 0, so 10 pages give 11 cells.
		return totalPage + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		// Inflating happens only for a new cell; a recycled cell reuses the Holder stored in its
		// tag and skips the findViewById lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.abook_navbar_thum_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.pageNum = (TextView) convertView.findViewById(R.id.pageNum);
			convertView.setTag(holder);
		} else {
			holder = (NavThumAdapter.Holder) convertView.getTag();
		}

		// Position 0 is an empty placeholder cell
		if (position > 0) {
			// Shifts to a zero-based index so that cell 1 maps to the first page.
			position = position - 1;
			holder.imageView.setVisibility(View.VISIBLE);
			holder.pageNum.setVisibility(View.VISIBLE);
			String hostpicurl = HOST + mBookPath + TWOPATH + mBookDz +"/pic";
			// The file number is py plus the shifted index: with py 2, cell 1 (index 0) loads
			// pic2_small.jpg and cell 3 (index 2) loads pic4_small.jpg.
			ImageDownloader.getinstace(mContext).download(hostpicurl + (py + position) + "_small.jpg", holder.imageView);
			int pagenum = position + 1 - py;
			// With py 2, cell 1 gives 0 + 1 - 2 = -1, so its label is empty, while cell 3 gives 1
			// and shows "-1-".
			holder.pageNum.setText((pagenum < 1) ? "" : "-"+pagenum+"-");
		} else {
			// INVISIBLE keeps the spacer's space in the grid, which GONE would not.
			holder.imageView.setVisibility(View.INVISIBLE);
			holder.pageNum.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setBookPath(String bookPath) {
		this.mBookPath = bookPath;
	}

	public void setBookDz(String bookDz) {
		this.mBookDz = bookDz;
	}

	private class Holder {

		ImageView imageView;
		TextView pageNum;
	}
}
