package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the
 * SDK is not served in this package. Only the members the app uses.
 */
public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/** What a message carries: a WXTextObject or a WXImageObject. */
	public interface IMediaObject {
	}
}
