package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's image content (com.tencent.mm.sdk.modelmsg.WXImageObject): the
 * SDK is not served in this package. Only the members the app uses.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
