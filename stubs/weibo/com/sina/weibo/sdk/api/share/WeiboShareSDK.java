package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK): the SDK is
 * not served in this package.
 */
public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		// The appKey is ignored here, unlike the Weibo SDK, which passes it to the API object it
		// creates.
		return new LocalWeiboShareAPI(context);
	}
}
