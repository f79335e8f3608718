/*
 * Gives each child a static 3D transform from its distance to the gallery's centre: the farther
 * off-centre a cover is, the more it turns about its vertical axis and the deeper it sits.
 */
package cn.com.teldadex.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow gallery: covers turn away and recede with their distance from the centre.
 */
public class GalleryFlow extends Gallery {
	private static final int MAX_ROTATION = 60;
	private static final int MAX_DEPTH = 120;
	private final Camera camera = new Camera();

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this the gallery never calls getChildStaticTransformation for its children.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		if (width == 0) {
			return false;
		}
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		// Distance from the centre in child widths, clamped to -1..1: a gallery 600 wide and a
		// child 200 wide at left 400 give (300 - 500) / 200 = -1, so a -60 degree turn at depth
		// 120.
		float offset = (float) (center - (child.getLeft() + width / 2)) / width;
		offset = Math.max(-1f, Math.min(1f, offset));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// The one Camera is shared by all children, so its state is saved and restored around each
		// use.
		camera.save();
		camera.translate(0, 0, MAX_DEPTH * Math.abs(offset));
		camera.rotateY(MAX_ROTATION * offset);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the pivot to the child's centre, so it turns in place rather than about its
		// top-left corner.
		matrix.preTranslate(-width / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(width / 2f, child.getHeight() / 2f);
		return true;
	}
}
