/*
 * Draws an ImageView's content cropped to the largest circle that fits the view, with an optional
 * stroked ring on top. The circle path is rebuilt on every size change, and setBorder sets the
 * ring's width and color.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形，可带一圈边框
 */
public class CircleImageView extends ImageView {

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutside = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		// CLEAR erases every pixel it covers; it is used to cut away whatever lies outside the
		// circle.
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// A new Paint's stroke width is 0, so no ring is drawn unless setBorder gives a positive
		// width.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The border is drawn inside the circle's edge; a width of 0 draws none.
	 */
	protected void setBorder(float width, int color) {
		mBorderPaint.setStrokeWidth(width);
		mBorderPaint.setColor(color);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mOutside.reset();
		// The radius is half the shorter side; for example, a 100×80 view gets a circle centered
		// at (50, 40) with radius 40.
		mOutside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The inverse fill makes the path cover everything outside the circle instead of inside
		// it.
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
	}

	/**
	 * Draws the image into a layer and clears everything outside the circle, so whatever drawable
	 * is set (a loaded bitmap or a placeholder) comes out round.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer makes CLEAR erase only the image's own pixels, not what lies behind
		// the view; restoreToCount then composites the layer back.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(layer);
		float border = mBorderPaint.getStrokeWidth();
		if (border > 0) {
			// The stroke is centered on its path, so the radius shrinks by half the width; an 80
			// px side with a 4 px width gives radius 38, whose outer edge meets the cut circle.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					(Math.min(getWidth(), getHeight()) - border) / 2f, mBorderPaint);
		}
	}
}
