/*
 * Draws one dot per page of a ViewPager in a horizontally centered row, with the current page in
 * white, and redraws when a page is selected. Nothing is drawn until setViewPager has been called
 * and the pager has an adapter.
 */
package com.belvarel.NanshaYinXiang.view.imageviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码：每页一个点，当前页为白色
 */
public class CirPageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;

	public CirPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4 dp radius, converted to pixels.
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	/**
	 * 占用 viewPager 唯一的页面变化监听
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for four radii (two dot diameters) unless the parent's spec limits it;
		// the width takes what the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float gap = mRadius * 3;
		// Dots are three radii apart, center to center, and the start centers the row; for
		// example, width 300 with 5 pages and a 12 px gap puts the first dot at (300−48)/2 = 126.
		float x = (getWidth() - gap * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mViewPager.getCurrentItem() ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, mRadius, mPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a page selection redraws, so the highlight jumps rather than sliding with scroll
		// offsets.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
