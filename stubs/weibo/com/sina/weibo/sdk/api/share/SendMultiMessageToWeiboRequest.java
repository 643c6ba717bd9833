package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share request
 * (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest): the SDK is not served in this
 * package. Only the members the app uses.
 */
public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
