package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's callbacks (com.sina.weibo.sdk.api.share.IWeiboHandler): the SDK is
 * not served in this package.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse resp);
	}
}
