// Stand-in for com.xiexj.ebook.BookLayout (the page-turning book view): shows the pages two by two (left and
// right SinglePage side by side, starting padding_left from the left edge) and turns a spread on a horizontal
// swipe or on setCurrentPage. The page-curl drawing is not rebuilt.
package com.xiexj.ebook;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BookLayout extends ViewGroup {
	public int PAGE_WIDTH;
	public int PAGE_HEIGHT;
	public int padding_left;
	private List<SinglePage> pages = new ArrayList<SinglePage>();
	private final List<SinglePage[]> spreads = new ArrayList<SinglePage[]>();
	private int current = -1;
	private float downX;
	private final int touchSlop;
	private OnPageChangeListener listener;

	public interface OnPageChangeListener {
		void onChanged(int newPage);
	}

	public BookLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** A left page opens a spread, a right page closes it; page is the index to show (below 0: the first). */
	public void setPageList(List<SinglePage> list, int page) {
		pages = list;
		spreads.clear();
		SinglePage[] spread = null;
		for (SinglePage p : list) {
			if (p.isLeft || spread == null || spread[1] != null) {
				spread = new SinglePage[2];
				spreads.add(spread);
			}
			spread[p.isLeft ? 0 : 1] = p;
		}
		current = -1;
		setCurrentPage(Math.max(page, 0));
	}

	public void setCurrentPage(int page) {
		if (pages.isEmpty())
			return;
		SinglePage p = pages.get(Math.max(0, Math.min(page, pages.size() - 1)));
		for (int i = 0; i < spreads.size(); i++) {
			if (spreads.get(i)[0] == p || spreads.get(i)[1] == p) {
				showSpread(i);
				return;
			}
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Reports the index of the spread's first page. */
	private void showSpread(int index) {
		if (index == current || index < 0 || index >= spreads.size())
			return;
		current = index;
		removeAllViews();
		SinglePage[] spread = spreads.get(index);
		for (SinglePage p : spread) {
			if (p != null)
				addView(p);
		}
		if (listener != null)
			listener.onChanged(pages.indexOf(spread[0] != null ? spread[0] : spread[1]));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(PAGE_WIDTH, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(PAGE_HEIGHT, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(resolveSize(padding_left + PAGE_WIDTH * 2, widthMeasureSpec),
				resolveSize(PAGE_HEIGHT, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			SinglePage p = (SinglePage) getChildAt(i);
			int x = padding_left + (p.isLeft ? 0 : PAGE_WIDTH);
			p.layout(x, 0, x + PAGE_WIDTH, PAGE_HEIGHT);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dx < -touchSlop)
				showSpread(current + 1);
			else if (dx > touchSlop)
				showSpread(current - 1);
		}
		return true;
	}
}
