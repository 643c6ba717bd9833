/*
 * A lazily created singleton that builds the app's local photo folder path under external storage.
 */
package com.belvarel.NanshaYinXiang.config;

import android.os.Environment;

import com.belvarel.NanshaYinXiang.finals.ConfigFinals;

import java.io.File;

/**
 * 应用配置：本地文件夹路径
 */
public class AppConfig {

	private static AppConfig sInstance;

	public static AppConfig getInstance() {
		if (sInstance == null) {
			sInstance = new AppConfig();
		}
		return sInstance;
	}

	/**
	 * 照片路径，以分隔符结尾
	 */
	public String getPhotoFolder() {
		// Rebuilt on each call from the current external storage root, as
		// root/FOLDER_ROOT/FOLDER_PHOTO/. The trailing separator lets callers append a file name
		// directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ ConfigFinals.FOLDER_ROOT + File.separator + ConfigFinals.FOLDER_PHOTO
				+ File.separator;
	}
}
