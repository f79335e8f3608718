/*
 * Supplies the pages of a fragment-state pager. Each position builds a new page fragment from the
 * book settings held here, choosing BookPageFragment2 when portrait is set and BookPageFragment
 * otherwise.
 */
package cn.com.teldadex.pad;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class BookPageAdapter extends FragmentStatePagerAdapter {
	private int viewCount;
	private int pages;
	private int py;
	public String listid;

	boolean portrait = false;

	public BookPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int positon) {
		// The settings are copied into the new fragment's arguments, so a setter affects only
		// pages created after it runs.
		return portrait ? BookPageFragment2.newInstance(positon, py, bookpath,
				bookdz, pages, listid) : BookPageFragment.newInstance(positon,
				py, bookpath, bookdz, pages, listid);
	}

	@Override
	public int getCount() {
		// Two more positions than the view count; for example, a count of 10 gives 12 positions.
		return viewCount + 2;
	}

	public void setViewCount(int count) {
		viewCount = count;
	}

	public void setPages(int pages) {
		this.pages = pages;

	}

	public void setPy(int py) {
		this.py = py;

	}

	private String bookpath;

	public void setBookPath(String bookPath) {
		this.bookpath = bookPath;
	}

	private String bookdz;

	public void setBookDz(String bookDz) {
		this.bookdz = bookDz;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}
}
