package com.zaldavex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show its image cut to an oval (setOval) and draw a border round it.
 */
public class SelectableRoundedImageView extends ImageView {
	private boolean oval;
	private float borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Cuts the image to the oval that fills the view (a circle in a square view).
	 */
	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	/**
	 * The border's colour value (ARGB).
	 */
	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/**
	 * The border's width in dp; 0 draws no border.
	 */
	public void setBorderWidthDP(float width) {
		// Stored in pixels: 2 dp at density 3 gives 6 px. The same value also gates the border in
		// onDraw.
		borderWidth = width * getResources().getDisplayMetrics().density;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reset on every draw because the border step below insets the same rect.
		rect.set(0, 0, getWidth(), getHeight());
		if (!oval) {
			super.onDraw(canvas);
		} else {
			// The path is rebuilt each draw so it follows the view's current size.
			clipPath.reset();
			clipPath.addOval(rect, Path.Direction.CW);
			// save/restore keeps the oval clip to the image; the border below is drawn unclipped.
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		}
		if (borderWidth > 0) {
			// A stroke straddles its outline, so insetting by half the width keeps all of it
			// inside the view: a 6 px border insets 3 px on each side.
			rect.inset(borderWidth / 2, borderWidth / 2);
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRect(rect, borderPaint);
			}
		}
	}
}
