package com.android.applib.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the picture of which can be zoomed: pinch to zoom (up to three times), double-tap
 * to zoom in or back, drag to move a zoomed picture. A new picture shows whole again.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/scale brings the scale back to 1, which resets the
				// view; otherwise it doubles, e.g. from 1 to 2.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A fitted picture cannot be dragged; FIT_CENTER keeps it in place.
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	/**
	 * Zooms by factor around (x, y), keeping the scale between the fitted picture and MAX_SCALE.
	 */
	private void zoom(float factor, float x, float y) {
		// An exact comparison works because reset() sets exactly 1f.
		if (scale == 1f) {
			// Zooming starts from the picture as the view fits it.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Clamps the scale to the range 1 to MAX_SCALE. At scale 2 the factor may lie from 0.5 to
		// 1.5.
		factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
		scale *= factor;
		// Products of many small pinch factors rarely land exactly on 1, so anything this close
		// snaps back to the fitted view.
		if (scale <= 1.01f) {
			reset();
			return;
		}
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
	}

	private void reset() {
		scale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The constructor of ImageView sets the picture before this class has its fields.
		if (matrix != null) {
			reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// A zoomed picture keeps the drag from its parent (the gallery's pager).
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		// Always consumes the event, so the detectors see every later event of the gesture.
		return true;
	}
}
