// Stand-in for com.xiexj.ebook.SinglePage (one left or right page of the book view): holds its PageContent and
// passes every tap to the listener, which tells single from double taps itself.
package com.xiexj.ebook;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SinglePage extends FrameLayout {
	public final boolean isLeft;
	public final int index;

	public SinglePage(Context context, boolean isLeft, int index, BookLayout book, PageContent content) {
		super(context);
		this.isLeft = isLeft;
		this.index = index;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnDoubleClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
