/*
 * Stores image-fetch settings: a fixed image size given at construction, plus fade-in, an
 * ImageCache and a loading placeholder resource set through setters.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.content.Context;

/**
 * 图片获取器的设置：尺寸、渐显、缓存与占位图
 */
public class ImageFetcher {
	private final Context mContext;
	private final int mImageSize;
	/**
	 * Fade-in stays on unless setImageFadeIn(false) is called.
	 */
	private boolean mFadeInBitmap = true;
	private ImageCache mImageCache;
	private int mLoadingImage;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}
}
