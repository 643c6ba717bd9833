package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's login request and response (com.tencent.mm.sdk.modelmsg.SendAuth):
 * the SDK is not served in this package. Only the members the app uses.
 */
public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
	}

	public static class Resp extends BaseResp {
		/** The auth code the app's server trades for the user. */
		public String code;
	}
}
