package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's post (com.sina.weibo.sdk.api.WeiboMultiMessage): the SDK is not
 * served in this package. Only the members the app uses.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
