// Stand-in for com.xiexj.ebook.PageContent (the content of one book page): an ImageView that loads its page
// image through ImageDownloader the first time it is shown.
package com.xiexj.ebook;

import android.content.Context;
import android.widget.ImageView;

public class PageContent extends ImageView {
	private final String imageUrl;
	private boolean requested;
	public boolean contentPage;
	public boolean cover;
	public int contentId;

	public PageContent(Context context, String imageUrl, BookLayout book) {
		super(context);
		this.imageUrl = imageUrl;
		setScaleType(ScaleType.FIT_XY);
	}

	public void setContentPage(boolean contentPage) {
		this.contentPage = contentPage;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!requested) {
			requested = true;
			ImageDownloader.getinstace(getContext()).download(imageUrl, this);
		}
	}
}
