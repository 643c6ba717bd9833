package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq): the SDK
 * is not served in this package. Only the members the app uses.
 */
public abstract class BaseReq {
	public String transaction;
}
