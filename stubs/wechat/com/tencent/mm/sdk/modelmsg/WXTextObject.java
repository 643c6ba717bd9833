package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's text content (com.tencent.mm.sdk.modelmsg.WXTextObject): the SDK
 * is not served in this package. Only the members the app uses.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
