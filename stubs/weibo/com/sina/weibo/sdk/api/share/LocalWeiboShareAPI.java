package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo app behind the SDK's IWeiboShareAPI: Weibo counts as installed and
 * supported, a request is kept (getLastRequest) and answered as sent: the calling activity is
 * brought back on top (onNewIntent) with an intent whose handleWeiboResponse gives errCode 0.
 */
public class LocalWeiboShareAPI implements IWeiboShareAPI {
	public static final String EXTRA_ERR_CODE = "weibo_errcode";

	private static SendMultiMessageToWeiboRequest lastRequest;
	private final Context context;

	LocalWeiboShareAPI(Context context) {
		this.context = context;
	}

	public static SendMultiMessageToWeiboRequest getLastRequest() {
		return lastRequest;
	}

	@Override
	public boolean registerApp() {
		return true;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return true;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return true;
	}

	@Override
	public boolean checkEnvironment(boolean showDialog) {
		return true;
	}

	@Override
	public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
		lastRequest = request;
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_ERR_CODE, 0);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (!intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		handler.onResponse(resp);
		return true;
	}
}
