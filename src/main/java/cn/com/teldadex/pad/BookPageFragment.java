/*
 * Shows one pager position of a book as either a single picture or a two-picture spread, depending
 * on which image views the inflated layout contains. The creation arguments fix the position and
 * the URL parts. onCreateView sizes the spread slots. onActivityCreated requests the small
 * pictures, wires the double taps that open the full-screen viewer, and links each read-text
 * button to the hosting activity. That activity must be an ABook for those casts to succeed.
 */
package cn.com.teldadex.pad;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.teldadex.SpaceApplication;
import cn.com.teldadex.StringConstants;
import cn.com.teldadex.adapter.ImageDownloader;
import cn.com.teldadex.http.HttpApi;

import com.raldavan.kind2_7.R;

public class BookPageFragment extends Fragment {

	private static final String TWOPATH = "/books/";
	private int page;
	private String bookpath;
	private String bookdz;
	private static final String HOST = HttpApi.BOOKANURL;
	private String imageUrl1;
	private String imageUrl2;
	private int py;
	private int pageCount;
	private String listid;
	private ImageView mImageView;
	private ImageView mImageView1; // used in doublepage fliping mode
	private ImageView mImageView2; // used in doublepage fliping mode
	private boolean mIsTwoImage;
	private Button btn_readtext;
	private Button btn_readtext1;
	private Button btn_readtext2;

	/**
	 * Packs the position, picture offset, URL parts, page count and list id into the arguments
	 * bundle, which the fragment manager keeps with the fragment and onCreate reads back.
	 */
	static BookPageFragment newInstance(int page, int py, String bookpath,
			String bookdz, int pageCount, String listid) {
		BookPageFragment f = new BookPageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		args.putInt("py", py);
		args.putString("bookpath", bookpath);
		args.putString("bookdz", bookdz);
		args.putInt("pageCount", pageCount);
		args.putString("listid", listid);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without arguments the position becomes -1 and every other field keeps its default.
		if (args != null) {
			page = args.getInt("page");
			py = args.getInt("py");
			bookdz = args.getString("bookdz");
			bookpath = args.getString("bookpath");
			pageCount = args.getInt("pageCount");
			listid = args.getString("listid");
		} else {
			page = -1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page, container, false);

		mImageView = (ImageView) v.findViewById(R.id.imageView);
		btn_readtext = (Button) v.findViewById(R.id.btn_readtext);

		// The layout decides the mode: when it has no single imageView, onActivityCreated takes
		// the spread path.
		mIsTwoImage = (mImageView == null);
		mImageView1 = (ImageView) v.findViewById(R.id.imageView1);
		mImageView2 = (ImageView) v.findViewById(R.id.imageView2);

		if (mImageView1 != null) {
			Rect r = new Rect();
			getActivity().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(r);
			// Both slots get the same size, with a width-to-height ratio of 450:620.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView1.getLayoutParams();
			FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mImageView2.getLayoutParams();

			float h = r.height();
			float w = r.width();

			// A landscape frame fills the height: 1280×752 gives each slot a height of 752 and a
			// width of 752*450/620 = 545.
			if ((w / h) > 1) {
				lp2.height = lp.height = (int) h;
				lp2.width = lp.width = lp.height * 450 / 620;
			} else {
				// Otherwise each slot takes half the width: a width of 800 gives slots 400 wide
				// and 400*620/450 = 551 tall.
				lp2.width = lp.width = r.width() / 2;
				lp2.height = lp.height = lp.width * 620 / 450;
			}

			mImageView1.setLayoutParams(lp);
			mImageView2.setLayoutParams(lp2);

			btn_readtext1 = (Button) v.findViewById(R.id.btn_readtext1);
			btn_readtext2 = (Button) v.findViewById(R.id.btn_readtext2);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (!mIsTwoImage) {
			// This is the single-picture URL stem. With page 4 and py 2, it requests picture 6
			// with the "_small.jpg" suffix, while a double tap opens the stem without that suffix.
			String newWWW = HOST + bookpath + TWOPATH + bookdz + "/pic";
			ImageDownloader.getinstace(getActivity()).download(
					newWWW + (page + py) + "_small.jpg", mImageView);
			mImageView.setOnClickListener(new View.OnClickListener() {
				private long lastTick;
				private boolean doubleClick;
				@Override
				public void onClick(View v) {
					long curTick = SystemClock.elapsedRealtime();
					// The first click only arms the flag. A second click within 200 ms of the
					// previous one opens the viewer and disarms it. A slower second click just
					// re-arms with the new time.
					if (doubleClick && (curTick - lastTick < 200)) {
						// The viewer gets text index page-1 and, as its page, one more than that
						// index.
						browerBigPic(newWWW + (page + py),
								((ABook) getActivity()).canShowTextView(page-1), page);
						doubleClick = false;
					} else {
						doubleClick = true;
					}
					lastTick = curTick;

				}
			});
			
			btn_readtext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ABook)getActivity()).showtextview(page-1);
				}
			});
			// Returning here keeps the spread code below from running in single-picture mode.
			return;
		}

		// The logo URL stored in preferences, shown in the empty slot at either end of the book.
		String sourceLogoUrl = SpaceApplication.getPrefValue(StringConstants.logo_loading_img);

		// At page 0 the left slot shows the loading logo. The right slot's first load, picture py+1,
		// gives way below to picture py, the cover, as on the spread and in the thumbnails; the cover's
		// text index, -1, is in no contents entry, so its read-text button hides.
		if (page == 0) {
			imageUrl1 = HOST + bookpath + TWOPATH + bookdz + "/pic";
			ImageDownloader.getinstace(getActivity()).download(sourceLogoUrl,
					mImageView1);
			ImageDownloader.getinstace(getActivity()).download(
					imageUrl1 + (py + 1) + "_small.jpg", mImageView2);

		} else if (page * 2 == pageCount) {
			// On the last spread, where twice the position equals the page count, the right slot
			// keeps the logo. The left slot's py+1 request is followed below by its real picture:
			// with pageCount 10 and page 5, the left slot gets picture 9+py.
			imageUrl1 = HOST + bookpath + TWOPATH + bookdz + "/pic";
			ImageDownloader.getinstace(getActivity()).download(sourceLogoUrl,
					mImageView2);
			ImageDownloader.getinstace(getActivity()).download(
					imageUrl1 + (py + 1) + "_small.jpg", mImageView1);
		}
		// Every later spread puts picture page*2+py-1 on the left and page*2+py on the right. For
		// example, page 3 with py 0 shows pictures 5 and 6, whose text indices are 4 and 5.
		if (page != 0) {
			imageUrl1 = HOST + bookpath + TWOPATH + bookdz + "/pic";
			ImageDownloader.getinstace(getActivity()).download(
					imageUrl1 + (page * 2 + py - 1) + "_small.jpg", mImageView1);

			mImageView1.setOnClickListener(new View.OnClickListener() {
				private long lastTick;
				private boolean doubleClick;

				@Override
				public void onClick(View v) {
					long curTick = SystemClock.elapsedRealtime();
					if (doubleClick && (curTick - lastTick < 200)) {
						// The viewer page is the left picture's text index plus one, which is
						// page*2-1.
						browerBigPic(
								imageUrl1 + (page * 2 + py - 1),
								((ABook) getActivity()).canShowTextView((page * 2 - 1) - 1),
								page * 2 - 1);
						doubleClick = false;
					} else {
						doubleClick = true;
					}
					lastTick = curTick;
				}
			});
			
			((ABook)getActivity()).isshowtextview((page * 2 - 1) - 1, btn_readtext1);
			// Opens the text for the left picture's index, the same index that decided this
			// button's visibility on the line before.
			btn_readtext1.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					((ABook)getActivity()).showtextview((page * 2 - 1) - 1);
				}
			});
		}
		// The right slot is filled only while page*2 stays below the page count, so on the last
		// spread it keeps the logo.
		if (page * 2 < pageCount) {
			imageUrl2 = HOST + bookpath + TWOPATH + bookdz + "/pic";
			ImageDownloader.getinstace(getActivity()).download(
					imageUrl2 + (page * 2 + py) + "_small.jpg", mImageView2);
			mImageView2.setOnClickListener(new View.OnClickListener() {
				private long lastTick;
				private boolean doubleClick;

				@Override
				public void onClick(View v) {
					long curTick = SystemClock.elapsedRealtime();
					if (doubleClick && (curTick - lastTick < 200)) {
						// The right picture's viewer page is page*2, one past its text index
						// page*2-1.
						browerBigPic(imageUrl1 + (page * 2 + py),
								((ABook) getActivity()).canShowTextView(page * 2 - 1), page * 2);
						doubleClick = false;
					} else {
						doubleClick = true;
					}
					lastTick = curTick;

				}
			});
			
			((ABook)getActivity()).isshowtextview((page * 2 - 1), btn_readtext2);
			btn_readtext2.setOnClickListener(new View.OnClickListener() {
	
				private long lastTick;
				private boolean doubleClick;

				@Override
				public void onClick(View v) {
						((ABook) getActivity())
								.showtextview((page * 2 - 1));
				}
			});
		}

	}

	/**
	 * @param url
	 *            quanping dianzi url
	 * @param canShowTextView
	 * @param page
	 *            one more than the picture's text index, as the big view reads it
	 */
	private void browerBigPic(final String url, final boolean canShowTextView,
			final int page) {
		// Opens ReadBigPicActivity2, passing the URL stem, whether the text can be read, the page
		// and the list id as extras.
		Intent browserBigPic = new Intent(getActivity(),
				ReadBigPicActivity2.class);						
		browserBigPic.putExtra("bookurl", url);
		browserBigPic.putExtra("textRead", canShowTextView);// 文章朗读
		browserBigPic.putExtra("page", page);
		browserBigPic.putExtra("listid", listid);
		startActivity(browserBigPic);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
