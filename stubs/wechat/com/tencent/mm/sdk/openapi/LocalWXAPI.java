package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat app behind the SDK's IWXAPI: WeChat counts as installed and supported,
 * every request is kept (getLastReq) and sent. A SendAuth.Req is answered as WeChat would: it
 * starts the app's wxapi.WXEntryActivity with a successful auth response carrying a code, which
 * handleIntent hands to the handler as a SendAuth.Resp. A code is "account.fresh": this device's
 * WeChat account, the same for every login, and a fresh part.
 */
public class LocalWXAPI implements IWXAPI {
	public static final String EXTRA_ERR_CODE = "wxapi_errcode";
	public static final String EXTRA_AUTH_CODE = "wxapi_auth_code";

	/**
	 * A new UUID each time the process starts, so auth codes sent after a restart name another
	 * account, unlike WeChat, where a user keeps one openid for an app across restarts.
	 */
	private static final String ACCOUNT = UUID.randomUUID().toString();
	private static BaseReq lastReq;
	private final Context context;

	LocalWXAPI(Context context) {
		this.context = context;
	}

	public static BaseReq getLastReq() {
		return lastReq;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		if (req instanceof SendAuth.Req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
			intent.putExtra(EXTRA_ERR_CODE, 0);
			intent.putExtra(EXTRA_AUTH_CODE, ACCOUNT + "." + UUID.randomUUID());
			context.startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
		handler.onResp(resp);
		return true;
	}
}
