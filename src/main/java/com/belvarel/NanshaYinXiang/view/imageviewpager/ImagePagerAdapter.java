/*
 * Builds a new zoomable image page for each position and adds it to the container before the
 * subclass fills it; the page is removed when the pager discards that position. The view itself
 * serves as the page key, so isViewFromObject compares by identity.
 */
package com.belvarel.NanshaYinXiang.view.imageviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每页一个 ImageViewTouchForPager，由子类在 setupImageView 中装载图片
 */
public abstract class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;

	public ImagePagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageViewTouchForPager imageView = new ImageViewTouchForPager(mContext);
		// The view is attached to the container before setupImageView runs.
		container.addView(imageView);
		setupImageView(imageView, position);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are never reused; each instantiateItem call builds a new view.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	protected abstract void setupImageView(ImageViewTouchForPager imageView, int position);
}
