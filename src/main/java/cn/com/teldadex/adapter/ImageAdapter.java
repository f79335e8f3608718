/*
 * Builds one reflected cover view per book, for at most ten books, and serves them to a Gallery
 * over 1000 positions. Each view's setImageBitmap is overridden, so the bitmap ImageDownloader
 * delivers later is reflected on arrival. Nothing shows until createReflectedImages is called.
 */
package cn.com.teldadex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.teldadex.SpaceApplication;
import cn.com.teldadex.pojo.bookbklistInfo;

import java.util.List;

/**
 * The covers of the cover-flow gallery, each with its reflection. A page holds 10 covers and the
 * gallery repeats the page, so item p is cover p % 10 (an empty slot past the list's end).
 */
public class ImageAdapter extends BaseAdapter {
	private static final int PAGE = 10;
	private Context mContext;
	private ImageView[] mImages = new ImageView[0];
	private String[] mUrls = new String[0];

	public ImageAdapter(Context context) {
		this.mContext = context;
	}

	public void createReflectedImages(List<bookbklistInfo> list) {
		// Books past the tenth are ignored; an empty list leaves no images, which makes getCount
		// return 0.
		int size = Math.min(list.size(), PAGE);
		mImages = new ImageView[size];
		mUrls = new String[size];
		for (int i = 0; i < size; i++) {
			mUrls[i] = list.get(i).coverPath;
			mImages[i] = newImage(mUrls[i]);
		}
		notifyDataSetChanged();
	}

	private ImageView newImage(String url) {
		ImageView image = new ImageView(mContext) {
			@Override
			public void setImageBitmap(Bitmap bm) {
				super.setImageBitmap(reflect(bm));
			}
		};
		float density = mContext.getResources().getDisplayMetrics().density;
		// 130 by 260 dp; at density 2 that is 260 by 520 pixels.
		image.setLayoutParams(new Gallery.LayoutParams((int) (130 * density), (int) (260 * density)));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (url != null) {
			SpaceApplication.imagedownloader.download(url, image);
		}
		return image;
	}

	private static Bitmap reflect(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight(), gap = 4;
		// The output is the cover, a 4-pixel gap, then half the cover's height: a 200-pixel cover
		// gives 200 + 4 + 100 = 304.
		Bitmap out = Bitmap.createBitmap(w, h + gap + h / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		canvas.drawBitmap(Bitmap.createBitmap(src, 0, h - h / 2, w, h / 2, flip, false), 0, h + gap, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, h + gap, 0, out.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, so the flipped
		// lower half fades from partly visible to transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h + gap, w, out.getHeight(), paint);
		return out;
	}

	public int getCount() {
		return mImages.length == 0 ? 0 : 100 * PAGE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int i = position % PAGE;
		if (i >= mImages.length) {
			return newImage(null);
		}
		// A view can have only one parent, so while the stored view is attached elsewhere in the
		// gallery a fresh one is built for the same URL.
		return mImages[i].getParent() == null ? mImages[i] : newImage(mUrls[i]);
	}
}
