package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI): the SDK is
 * not served in this package. Only the members the app uses; WeiboShareSDK returns
 * LocalWeiboShareAPI.
 */
public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	boolean checkEnvironment(boolean showDialog);

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
