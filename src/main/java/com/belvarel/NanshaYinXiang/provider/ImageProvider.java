/*
 * Exposes the shared universal-image-loader instance and ready-built display options that differ
 * only in their placeholder drawable, plus a 300 ms fade-in for the cover set.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.graphics.Bitmap;

import com.belvarel.NanshaYinXiang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载：universal-image-loader 及各类显示选项
 */
public class ImageProvider {

	/** 图片加载器，使用前须 init */
	public static final ImageLoader Loader = ImageLoader.getInstance();

	/** 头像 */
	public static final DisplayImageOptions HeaderOptions = options(R.drawable.user_img)
			.build();

	/** 首页作者头像 */
	public static final DisplayImageOptions MainHeaderOptions = options(
			R.drawable.main_user_header_default).build();

	/** 照片 */
	public static final DisplayImageOptions NormalOptions = options(R.drawable.empty_photo)
			.build();

	/** 笔记封面，渐显 */
	public static final DisplayImageOptions NormalOptionsWithFade = options(
			R.drawable.empty_photo).displayer(new FadeInBitmapDisplayer(300)).build();

	/**
	 * Uses the same placeholder while loading, for an empty URI and on failure. It caches in
	 * memory and on disk, honors EXIF orientation and decodes as RGB_565, which takes two bytes
	 * per pixel and has no alpha.
	 */
	private static DisplayImageOptions.Builder options(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
