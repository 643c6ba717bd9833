/*
 * Folder name constants: one root folder name plus names for the photo, crash, cache and download
 * folders, all given without path separators.
 */
package com.belvarel.NanshaYinXiang.finals;

public class ConfigFinals {

	/** 文件主目录 */
	public static final String FOLDER_ROOT = "NanshaYinXiang";

	/** 照片路径 */
	public static final String FOLDER_PHOTO = "photo";

	/** 崩溃信息路径 */
	public static final String FOLDER_CRASH = "crash";
	
	/** 缓存路径 */
	public static final String FOLDER_CACHE = "cache";
	
	/** 下载路径 */
	public static final String FOLDER_DOWNLOAD = "download";
}
