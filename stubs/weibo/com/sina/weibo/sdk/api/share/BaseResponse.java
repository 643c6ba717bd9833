package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's response (com.sina.weibo.sdk.api.share.BaseResponse): the SDK is
 * not served in this package. Only the members the app uses.
 */
public class BaseResponse {
	/** 0 sent, 2 failed. */
	public int errCode;
}
