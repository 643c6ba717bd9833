package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text content (com.sina.weibo.sdk.api.TextObject): the SDK is not
 * served in this package. Only the members the app uses.
 */
public class TextObject {
	public String text;
}
