/*
 * Holds the path of a subdirectory, named by uniqueName, under the app's cache directory;
 * constructing it creates nothing on disk.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存目录：应用缓存目录下的 uniqueName 子目录
 */
public class ImageCache {
	private final File mDiskCacheDir;

	public ImageCache(Context context, String uniqueName) {
		mDiskCacheDir = new File(context.getCacheDir(), uniqueName);
	}
}
