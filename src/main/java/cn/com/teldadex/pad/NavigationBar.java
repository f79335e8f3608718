/*
 * Slide-in book navigation panel that shows the book name and date, plus either a contents list or
 * a thumbnail grid, switched by two radio buttons. Child views are looked up in onFinishInflate,
 * so the setters for name, date, adapters and click listeners only work after inflation. Tapping
 * navTrunk slides the content in, and the close view or a back press slides it out. mCurrentMode
 * changes only when an animation ends, so it lags behind the visible state while a slide runs.
 */
package cn.com.teldadex.pad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldavan.kind2_7.R;

public class NavigationBar extends FrameLayout implements View.OnClickListener, ABook.OnBackListener {

	/**
	 * Set to SHOW at the end of the slide-in and to HIDE at the end of the slide-out. While the
	 * slide-in runs it still reads HIDE, so close() and onBackPressed do nothing during that time.
	 */
	public MODE mCurrentMode = MODE.HIDE;
	private TextView mBookNameView, mBookDateView;
	private View mNavContent;
	private ImageView mCloseView;
	private RadioButton mRadioText, mRadioThumail;
	private ListView contents_item_list_view;
	private GridView thumb_grid_view;

	enum MODE {
		SHOW, HIDE
	}

	/**
	 * Does no view work, because the children do not exist until onFinishInflate runs.
	 */
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setBookName(String bookName) {
		mBookNameView.setText(bookName);
	}

	public void setBookDate(String bookDate) {
		mBookDateView.setText(bookDate);
	}

	public void setTitleAdapter(ListAdapter adapter) {
		contents_item_list_view.setAdapter(adapter);
	}

	public void setThumailAdapter(ListAdapter adapter) {
		thumb_grid_view.setAdapter(adapter);
	}
	
	public void setOnTitleClick(AdapterView.OnItemClickListener lis){
		contents_item_list_view.setOnItemClickListener(lis);
	}
	
	public void setOnThumClick(AdapterView.OnItemClickListener lis){
		thumb_grid_view.setOnItemClickListener(lis);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Every field used by the public setters is filled here, so calling any of them before
		// inflation finishes throws a NullPointerException.
		mNavContent = findViewById(R.id.navContent);
		mCloseView = (ImageView) findViewById(R.id.close);
		mBookNameView = (TextView) findViewById(R.id.book_name);
		mBookDateView = (TextView) findViewById(R.id.book_date);
		mRadioText = (RadioButton) findViewById(R.id.radioText);
		mRadioThumail = (RadioButton) findViewById(R.id.radioThumail);
		contents_item_list_view = (ListView) findViewById(R.id.list);
		thumb_grid_view = (GridView) findViewById(R.id.grid);
		mCloseView.setOnClickListener(this);
		findViewById(R.id.navTrunk).setOnClickListener(this);

		// Only the button that becomes checked switches the views. The call with isChecked false,
		// made when the other button takes over, is ignored.
		mRadioText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					contents_item_list_view.setVisibility(View.VISIBLE);
					thumb_grid_view.setVisibility(View.GONE);
				}
			}
		});
		mRadioThumail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					contents_item_list_view.setVisibility(View.GONE);
					thumb_grid_view.setVisibility(View.VISIBLE);
				}
			}
		});
		// Runs after both listeners are attached, so its change fires the listener, showing the
		// list and hiding the grid at start.
		mRadioText.setChecked(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navTrunk:
			show();
			break;
		case R.id.close:
			close();
			break;

		}
	}

	public void close() {
		// Guards against closing an already hidden panel, so the exit animation is never replayed.
		if (mCurrentMode == MODE.HIDE) {
			return;
		}
		// The animation runs on the whole bar, and the content is set GONE only at its end, so it
		// stays visible while it slides out.
		Animation anima = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
		anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mNavContent.setVisibility(View.GONE);
				mCurrentMode = MODE.HIDE;
			}
		});
		startAnimation(anima);

	}

	public void show() {
		// Content must be visible before the slide-in starts, or the animation would move an empty
		// frame.
		mNavContent.setVisibility(View.VISIBLE);
		Animation anima = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
		anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCurrentMode = MODE.SHOW;
			}
		});
		startAnimation(anima);
	}

	@Override
	public boolean onBackPressed() {
		if (mCurrentMode == MODE.HIDE) {
			return false;
		}
		close();
		return true;
	}
}
