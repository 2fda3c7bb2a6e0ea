package com.zaldavex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to a rectangle with rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
	private int roundPx = 8;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The corners' radius in pixels (8 unless set).
	 */
	public void setRoundPx(int roundPx) {
		this.roundPx = roundPx;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		// Both radii are roundPx, so each corner is a circular arc; 0 gives square corners.
		clipPath.addRoundRect(rect, roundPx, roundPx, Path.Direction.CW);
		// save/restore keeps the clip from reaching past this draw.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
