/*
 * Runs one-time startup setup in a fixed order. The context is handed to AppHandler and
 * CacheHelper before AppHandler's own init calls, and the photo folder is created last.
 */
package com.belvarel.NanshaYinXiang.handler;

import android.content.Context;

import com.belvarel.NanshaYinXiang.config.AppConfig;
import com.belvarel.NanshaYinXiang.provider.CacheHelper;

import java.io.File;

/**
 * 启动加载：应用启动时初始化各管理器
 */
public class LoadHandler {

	private static LoadHandler sInstance;

	public static LoadHandler getInstance() {
		if (sInstance == null) {
			sInstance = new LoadHandler();
		}
		return sInstance;
	}

	public void Load(Context context) {
		AppHandler.getInstance().setContext(context);
		CacheHelper.getInstance().setContext(context);
		AppHandler.getInstance().setImageLoader();
		AppHandler.getInstance().initUmengConfig();
		// mkdirs also creates missing parents. Its result is ignored, so a folder that already
		// exists, or one that cannot be made, raises no error here.
		new File(AppConfig.getInstance().getPhotoFolder()).mkdirs();
	}
}
