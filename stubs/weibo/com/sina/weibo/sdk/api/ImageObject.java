package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's image content (com.sina.weibo.sdk.api.ImageObject): the SDK is not
 * served in this package. Only the members the app uses.
 */
public class ImageObject {
	public String imagePath;
}
