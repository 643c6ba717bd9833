/*
 * The shown matrix is the fit transform followed by the user's zoom and pan. Pinch and double-tap
 * rescale the user matrix about a focus point, drags translate it, and update corrects the
 * translation after every change so no gap opens at the edges. isScrollable and isHittingEdge let
 * ImageViewPager decide when to flip, and reset runs whenever the drawable or the size changes.
 */
package com.belvarel.NanshaYinXiang.view.imageviewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 翻页中的一页图片：居中适应显示，双指或双击缩放，放大后可拖动平移
 */
public class ImageViewTouchForPager extends ImageView implements Scrollable {

	/**
	 * User zoom stays between 1×, the fitted size, and 4× that.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 适应视图的基础变换 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户的缩放与平移 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Fit matrix followed by the user matrix, recomputed in mapImage.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * The image's bounds in view coordinates after the last mapImage.
	 */
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private GestureDetector.OnDoubleTapListener mDoubleTapListener;

	public ImageViewTouchForPager(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector gives the change since the last event; multiplying by the current
				// zoom gives the absolute target, which zoomTo then clamps.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous position minus the current one, so it is negated to
				// make the image follow the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				update();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleTapListener == null || !mDoubleTapListener.onDoubleTap(e)) {
					// When zoomed in, a double tap returns to 1×; otherwise it zooms to 2× around
					// the tapped point.
					zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return mDoubleTapListener != null && mDoubleTapListener.onDoubleTapEvent(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return mDoubleTapListener != null && mDoubleTapListener.onSingleTapConfirmed(e);
			}
		});
	}

	/**
	 * 点击交给 listener；其 onDoubleTap 返回 false 时仍执行双击缩放
	 */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once a second finger lands, the parent stops intercepting for the rest of the gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
			// 双指缩放时不让 ViewPager 翻页
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so both detectors see the whole gesture.
		return true;
	}

	@Override
	public boolean isScrollable() {
		return getScale() > 1f;
	}

	@Override
	public boolean isHittingEdge(int direction) {
		if (!mapImage()) {
			return true;
		}
		// A negative direction checks the left edge, a positive one the right; the half-pixel
		// tolerance absorbs float rounding. Without a sized image the method reports an edge, so
		// the pager can flip.
		return direction < 0 ? mRect.left >= -0.5f : mRect.right <= getWidth() + 0.5f;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// The user matrix holds only uniform scales and translations, so its x scale is the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// Converts the absolute target into a relative factor; for example, going from 2× to 3×
		// gives 1.5.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		update();
	}

	/**
	 * 按当前图片与视图尺寸重算适应变换，并清除用户缩放
	 */
	private void reset() {
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		// Nothing is fitted until there is a drawable and the view has been laid out;
		// onSizeChanged calls reset again once a size exists.
		if (d != null && getWidth() > 0) {
			// CENTER fits the whole image inside the view, keeps its aspect ratio and centers it.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			update();
		}
	}

	/**
	 * 应用变换：图片比视图小的方向居中，比视图大的方向不留空边
	 */
	private void update() {
		if (!mapImage()) {
			return;
		}
		float dx = fit(mRect.left, mRect.right, getWidth());
		float dy = fit(mRect.top, mRect.bottom, getHeight());
		// The correction goes into the user matrix, so it lasts, and into the shown matrix, so the
		// current frame needs no recomputation.
		mSuppMatrix.postTranslate(dx, dy);
		mDisplayMatrix.postTranslate(dx, dy);
		mRect.offset(dx, dy);
		setImageMatrix(mDisplayMatrix);
	}

	/**
	 * 计算显示变换并把图片在视图中的位置放入 mRect；没有有尺寸的图片时返回 false
	 */
	private boolean mapImage() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return false;
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDisplayMatrix.mapRect(mRect);
		return true;
	}

	private static float fit(float start, float end, int size) {
		if (end - start <= size) {
			// Smaller than the view: centers it; for example, an image spanning 100..300 in a 600
			// px view shifts by (600−100−300)/2 = 100, to 200..400.
			return (size - start - end) / 2;
		}
		// Larger than the view, with a gap at the start: shifts it back so the start meets 0.
		if (start > 0) {
			return -start;
		}
		// A gap at the end closes by pulling the end to the view's edge; for example, −500..400 in
		// a 600 px view shifts by 200. An image that already covers the view stays put.
		return end < size ? size - end : 0;
	}
}
