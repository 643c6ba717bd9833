/*
 * Lets a zoomed page pan first: a horizontal drag flips pages only when the page under it cannot
 * move further in that direction.
 */
package com.belvarel.NanshaYinXiang.view.imageviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片翻页：放大的页面先平移到边缘，再翻页
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof Scrollable) {
			// 手指右移（dx > 0）时页面内容向左滚动
			Scrollable page = (Scrollable) v;
			// The page keeps the drag while it is zoomed and not at its edge in the scroll
			// direction; an unzoomed page always lets the pager flip.
			return page.isScrollable() && !page.isHittingEdge(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
