/*
 * ViewPager that can be inflated from layout XML and adds only a public flag, false until set.
 */
package cn.com.teldadex.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pad reader's page pager; portrait tells whether it shows single (web view) pages.
 */
public class WebViewPager extends ViewPager {
	public boolean portrait;

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
