/*
 * A self-reposting runnable moves an x offset 2 px every 30 ms and onDraw draws the text there, so
 * the text enters at the right edge and leaves at the left before starting over; init must run
 * before startScroll.
 */
package cn.com.teldadex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that scrolls its text from right to left, over and over.
 */
public class AutoScrollTextView extends TextView implements Runnable {
	private Paint paint;
	private String text = "";
	private float textLength, viewWidth, step;
	private boolean isStarting = false;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		// Before layout the width is 0, so the display width stands in.
		if (viewWidth == 0) {
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		}
		step = 0;
	}

	public void startScroll() {
		isStarting = true;
		// Removing a pending run first keeps repeated calls from starting a second loop, which
		// would double the speed.
		removeCallbacks(this);
		post(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		// ascent is negative, so subtracting it puts the top of the glyphs at the top padding.
		canvas.drawText(text, viewWidth - step, getPaddingTop() - paint.ascent(), paint);
	}

	public void run() {
		if (!isStarting) {
			return;
		}
		step += 2;
		// Resets once the text's right end has passed the left edge: with width 480 and text 200
		// wide, the reset comes after 341 ticks of 30 ms, about 10 s.
		if (step > viewWidth + textLength) {
			step = 0;
		}
		invalidate();
		postDelayed(this, 30);
	}

	@Override
	protected void onDetachedFromWindow() {
		isStarting = false;
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
