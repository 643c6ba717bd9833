/*
 * Logs a user in or registers them by e-mail or mobile number, or starts a WeChat login, then
 * leaves for wherever the caller asked. One activity swaps between two layouts: isRegister records
 * which one is shown, and mUsername and mPassword are rebound on each swap. submit checks the
 * input on the UI thread, runs the request on a worker thread, and posts the server code to
 * mHandler, which shows a toast or calls goOn. A WeChat login comes back through a flag in
 * AppHandler that onResume checks.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.LoginRegisterHandler;
import com.belvarel.NanshaYinXiang.model.ResponseLogin;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登录、注册界面。登录成功后按 "loginTo" 继续：0 进入我的笔记，1、2、3 返回上一界面（编辑、笔记、其他）。
 */
public class LoginActivity extends ActivityBase {
	/**
	 * Server codes: 1002 wrong password, 2001 unknown user, 2002 account exists; -1000 means the
	 * request failed.
	 */
	private static final int CODE_PWD_ERROR = 1002;
	private static final int CODE_UNREGISTER = 2001;
	private static final int CODE_ACCOUNT_EXIST = 2002;
	private static final int CODE_UNCONNECT = -1000;

	/**
	 * 提示：无网络、用户名为空、邮箱格式错误、密码为空、密码长度不对
	 */
	private static final int[] LOGIN_HINTS = { R.string.login_netCheck,
			R.string.login_username_empty, R.string.login_email_error,
			R.string.login_pwd_empty, R.string.login_pwd_length };
	/**
	 * checkInput indexes both hint arrays the same way. A new check must add an entry at the same
	 * index in each array.
	 */
	private static final int[] REGISTER_HINTS = { R.string.register_netCheck,
			R.string.register_username_empty, R.string.register_email_error,
			R.string.register_pwd_empty, R.string.register_pwd_length };

	private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	private EditText mUsername;
	private EditText mPassword;
	/**
	 * True while the register layout is shown. It picks the hint array and decides whether submit
	 * logs in or registers.
	 */
	private boolean isRegister;
	/**
	 * Defaults to 3 when the intent carries no "loginTo". goOn then simply finishes.
	 */
	private int loginTo;

	@Override
	protected void init() {
		// Neither layout has the common header, so super.init() is not run.
		loginTo = getIntent().getIntExtra("loginTo", 3);
		// api is created once here and reused by weixinLogin. The app is registered with WeChat
		// only just before a request is sent.
		api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
		showLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by WXEntryActivity after a WeChat login.
		if (AppHandler.getInstance().getToLogin()) {
			AppHandler.getInstance().setToLogin(false);
			goOn();
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the register form returns to the login form instead of closing the activity.
		if (isRegister) {
			showLogin();
		} else {
			super.onBackPressed();
		}
	}

	private void showLogin() {
		isRegister = false;
		// Every switch calls setContentView again, so the field references and listeners must be
		// rebound. Text typed in the other form is lost.
		setContentView(R.layout.activity_login_layout);
		mUsername = (EditText) findViewById(R.id.login_edt_username);
		mPassword = (EditText) findViewById(R.id.login_edt_password);
		((CheckBox) findViewById(R.id.pwdCheckBox)).setOnCheckedChangeListener(mShowPwdListener);
		findViewById(R.id.login_btn_login).setOnClickListener(mClickListener);
		findViewById(R.id.login_btn_register).setOnClickListener(mClickListener);
		findViewById(R.id.login_imgbtn_weixinlogin).setOnClickListener(mClickListener);
	}

	private void showRegister() {
		isRegister = true;
		setContentView(R.layout.activity_regsiter_layout);
		mUsername = (EditText) findViewById(R.id.register_edt_username);
		mPassword = (EditText) findViewById(R.id.register_edt_password);
		findViewById(R.id.register_btn_submit).setOnClickListener(mClickListener);
		findViewById(R.id.register_rllyt_login).setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both layouts. The login and register submit buttons share a
			// case, because submit tells them apart through isRegister.
			switch (v.getId()) {
			case R.id.login_btn_login:
			case R.id.register_btn_submit:
				submit();
				break;
			case R.id.login_btn_register:
				showRegister();
				break;
			case R.id.register_rllyt_login:
				showLogin();
				break;
			case R.id.login_imgbtn_weixinlogin:
				weixinLogin();
				break;
			default:
				break;
			}
		}
	};

	// 显示/隐藏密码
	CompoundButton.OnCheckedChangeListener mShowPwdListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked shows the password as plain text. Unchecked masks it again.
			mPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
		}
	};

	/**
	 * 微信登录：由微信启动 WXEntryActivity，登录结果在 onResume 中处理
	 */
	private void weixinLogin() {
		// Network first, then the WeChat app's presence and API support. Only when both pass is an
		// auth request sent.
		if (!checkNetwork()) {
			showToast(getString(R.string.login_netCheck));
		} else if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			showToast(getString(R.string.login_weixin_low));
		} else {
			api.registerApp(WEIXIN_APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			api.sendReq(req);
		}
	}

	/**
	 * 邮箱或手机登录、注册
	 */
	private void submit() {
		// The key is trimmed but the password is not, so spaces count toward its 6 to 16
		// characters.
		final String key = mUsername.getText().toString().trim();
		final String password = mPassword.getText().toString();
		// Copied before the thread starts, so the request and the reply use the form that was
		// submitted even if the user switches layouts meanwhile.
		final boolean register = isRegister;
		int hint = checkInput(key, password);
		if (hint != 0) {
			showToast(getString(hint));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// isMobile picks "mobile" or "email" with the same test checkInput used, so a key
				// that passed validation is always registered under the matching type.
				ResponseLogin response = register ? LoginRegisterHandler.getInstance()
						.emialRegister(key, password, isMobile(key) ? "mobile" : "email")
						: LoginRegisterHandler.getInstance().emialLogin(key, password);
				if (response.isDone()) {
					// Lets AppHandler log in again when the session expires.
					AppHandler.getInstance().saveLoginConfig(key, password, "Emial");
				}
				// Only mHandler touches views. The server code goes in arg1 and the form in arg2,
				// as handleMessage expects.
				mHandler.obtainMessage(0, response.getCode(), register ? 1 : 0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns the hint to show, or 0 when the input may be sent. A key of digits is a mobile
	 * number (11 digits to register), any other key must be an e-mail address; passwords have 6
	 * to 16 characters.
	 */
	private int checkInput(String key, String password) {
		// Checks run in order and the first failure wins. Example: registering "1380013800" (10
		// digits) counts as mobile, skips the e-mail test, then fails the 11-digit test and
		// returns register_username_length; logging in with the same key passes that step. A key
		// "abc" is neither digits nor e-mail and returns hints[2].
		int[] hints = isRegister ? REGISTER_HINTS : LOGIN_HINTS;
		if (!checkNetwork()) {
			return hints[0];
		} else if (key.length() == 0) {
			return hints[1];
		} else if (!isMobile(key) && !Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
			return hints[2];
		} else if (isRegister && isMobile(key) && key.length() != 11) {
			return R.string.register_username_length;
		} else if (password.length() == 0) {
			return hints[3];
		} else if (password.length() < 6 || password.length() > 16) {
			return hints[4];
		}
		return 0;
	}

	private boolean isMobile(String key) {
		// Requires one or more ASCII digits and nothing else. "+86…" or a number with spaces is
		// treated as an e-mail and fails the pattern.
		return key.matches("\\d+");
	}

	/**
	 * arg1 is the server code, arg2 is 1 for a register.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean register = msg.arg2 == 1;
			switch (msg.arg1) {
			// 0 is success. Any code not listed here falls to the default server-error toast.
			case 0:
				if (register) {
					showToast(getString(R.string.register_success));
				}
				goOn();
				break;
			case CODE_PWD_ERROR:
				showToast(getString(R.string.login_pwd_error));
				break;
			case CODE_UNREGISTER:
				showToast(getString(R.string.login_unregister));
				break;
			case CODE_ACCOUNT_EXIST:
				showToast(getString(R.string.register_account_exist));
				break;
			case CODE_UNCONNECT:
				showToast(getString(register ? R.string.register_connect_error
						: R.string.login_connect_error));
				break;
			default:
				showToast(getString(register ? R.string.register_server_error
						: R.string.login_server_error));
				break;
			}
		}
	};

	/**
	 * 登录后按 loginTo 继续；编辑、笔记等界面仍在下面，关闭本界面即返回
	 */
	private void goOn() {
		// Only 0 starts NotesActivity. Every other value just finishes and returns to the screen
		// below.
		if (loginTo == 0) {
			startActivity(new Intent(this, NotesActivity.class));
		}
		finish();
	}
}
