/*
 * Logs in and registers through the AppHandler singleton in two steps: a preparatory request
 * returns a random value, the password is AES-encrypted with it through AES256Encryption, and the
 * encrypted form goes into the real request. A preparatory response whose code is not 0 skips the
 * second request. Every request and encryption exception is printed and swallowed, so a failure
 * shows up only as a response object never filled from the server. The field encryptingCode is
 * shared by all calls on the single instance and is overwritten by each login.
 */
package com.belvarel.NanshaYinXiang.handler;

import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.RequestLogin;
import com.belvarel.NanshaYinXiang.model.RequestPreWeixin;
import com.belvarel.NanshaYinXiang.model.RequestRegist;
import com.belvarel.NanshaYinXiang.model.RequestWeixinLogin;
import com.belvarel.NanshaYinXiang.model.ResponseLogin;
import com.belvarel.NanshaYinXiang.model.ResponsePreLogin;
import com.belvarel.NanshaYinXiang.model.ResponseRegister;
import com.belvarel.NanshaYinXiang.provider.AES256Encryption;

public class LoginRegisterHandler {

	String result = null;
	String encryptingCode = null;

	private static LoginRegisterHandler sInstance;

	/**
	 * Lazily creates the single instance on the first call and returns that same object on every
	 * later one.
	 */
	public static LoginRegisterHandler getInstance() {
		if (sInstance == null) {
			sInstance = new LoginRegisterHandler();
		}
		return sInstance;
	}

	/**
	 * 用於自動登錄
	 * 
	 * @param key
	 * @param password
	 * @return
	 */
	public ResponseLogin reLogin(String key, String password, String style) {
		ResponseLogin logindata = new ResponseLogin();
		// style must not be null; only the exact value Emial takes the email path, and anything
		// else, such as the Weixin value saved by weixinLogin, goes to weixinReLogin, which needs
		// key to be a numeric user id.
		if (style.equals("Emial")) {
			logindata = emialLogin(key, password);
		} else {
			logindata = weixinReLogin(key, password);
		}
		return logindata;
	}

	/**
	 * 郵箱登錄
	 * 
	 * @param key
	 * @param password
	 * @return
	 */
	public ResponseLogin emialLogin(String key, String password) {
		ResponsePreLogin responsePreparedata = new ResponsePreLogin();
		ResponseLogin responseEmialdata = new ResponseLogin();

		try {
			responsePreparedata = AppHandler.getInstance().requestPreLogin();
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (responsePreparedata.getCode() == 0) {
			// A null random skips the login request, so the caller gets the freshly constructed
			// ResponseLogin.
			if (responsePreparedata.getRandom() != null) {
				try {
					encryptingCode = AES256Encryption.getInstance().encrypt(
							password, responsePreparedata.getRandom());
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestLogin loginRequest = new RequestLogin();
				loginRequest.setKey(key);
				loginRequest.setPassword(encryptingCode);
				try {
					responseEmialdata = AppHandler.getInstance().requestLogin(
							loginRequest);
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// 其他異常
					e.printStackTrace();
				}
			}
		}
		return responseEmialdata;
	}

	/**
	 * 郵箱注冊
	 * 
	 * @param key
	 * @param password
	 * @return
	 */
	public ResponseLogin emialRegister(String key, String password, String type) {
		ResponseRegister responsePreRegisterdata = new ResponseRegister();
		ResponseLogin responseEmialdata = new ResponseLogin();
		// This local encryptingCode shadows the field, so registering never changes the value the
		// login methods share.
		String encryptingCode = null;
		String random = null;
		String backendString=".guang.diot";
		try {
			responsePreRegisterdata = AppHandler.getInstance()
					.requestPreRegist();

		} catch (AppException e) {
			e.printStackTrace();
		}
		if (responsePreRegisterdata.getCode() == 0) {
			try {
				encryptingCode = AES256Encryption.getInstance()
						.encrypt(password,
								responsePreRegisterdata.getRandom());
				// random is an MD5 of key, password and backendString joined in that order; e.g.
				// key k1 and password pw hash the string k1pw.guang.diot.
				random = AES256Encryption.getInstance().stringToMD5(key+password+backendString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			RequestRegist registerRequest = new RequestRegist();
			registerRequest.setType(type);
			// Only the exact type email stores key as an email; any other type stores it as a
			// mobile number.
			if (type.equals("email")) {
				registerRequest.setEmail(key);
			} else {
				registerRequest.setMobile(key);
			}
			registerRequest.setPassword(encryptingCode);
			registerRequest.setRandom(random);
			try {
				responseEmialdata = AppHandler.getInstance().requestRegist(
						registerRequest);
			} catch (AppException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return responseEmialdata;
	}

	/**
	 * 微信重新登錄
	 * 
	 * @param key
	 * @param password
	 * @return
	 */

	public ResponseLogin weixinReLogin(String key, String password) {
		ResponsePreLogin responsePreparedata = new ResponsePreLogin();
		ResponseLogin responseWeixinRedata = new ResponseLogin();

		try {
			responsePreparedata = AppHandler.getInstance().requestPreLogin();
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (responsePreparedata.getCode() == 0) {
			try {
				encryptingCode = AES256Encryption.getInstance().encrypt(
						password, responsePreparedata.getRandom());
			} catch (Exception e) {
				e.printStackTrace();
			}
			RequestWeixinLogin wxloginRequest = new RequestWeixinLogin();
			// Integer.parseInt sits outside every try block, so a non-numeric key throws
			// NumberFormatException out of this method and out of reLogin.
			wxloginRequest.setKey(Integer.parseInt(key));
			wxloginRequest.setPassword(encryptingCode);
			try {
				responseWeixinRedata = AppHandler.getInstance()
						.requestWeixinLogin(wxloginRequest);
			} catch (AppException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return responseWeixinRedata;
	}

	/**
	 * 微信登錄
	 * 
	 * @param code
	 * @return
	 */
	public ResponseLogin weixinLogin(String code) {
		RequestPreWeixin wxPreLoginRequest = new RequestPreWeixin();
		ResponseLogin wxLoginResponse = new ResponseLogin();
		ResponseLogin responseWeixindata = new ResponseLogin();
		wxPreLoginRequest.setCode(code);
		try {
			wxLoginResponse = AppHandler.getInstance().requestVerWxLogin(
					wxPreLoginRequest);

		} catch (AppException e1) {
			e1.printStackTrace();
		}
		// Three round trips: the code is verified first, a preparatory WeChat login then supplies
		// the random, and only then is the login request sent.
		if (wxLoginResponse.getCode() == 0) {
			int userId;
			String password = null;
			ResponsePreLogin responsePreparedata = new ResponsePreLogin();
			try {
				responsePreparedata = AppHandler.getInstance()
						.requestPreWXLogin();
			} catch (AppException e1) {
				e1.printStackTrace();
			}
			if (responsePreparedata.getCode() == 0) {
				String random = responsePreparedata.getRandom();
				// The password is built from the verified WeChat identity as openId, a dot, then
				// unionid; e.g. openId o1 and unionid u9 give o1.u9.
				password = wxLoginResponse.getUser().getWeinxinInfo()
						.getOpenId()
						+ "."
						+ wxLoginResponse.getUser().getWeinxinInfo()
								.getUnionid();
				try {
					encryptingCode = AES256Encryption.getInstance().encrypt(
							password, random);
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestWeixinLogin wxloginRequest = new RequestWeixinLogin();
				userId = wxLoginResponse.getUser().getUrlId();
				wxloginRequest.setKey(userId);
				wxloginRequest.setPassword(encryptingCode);
				// The user id and the unencrypted password are saved with style Weixin before the
				// login request is sent, so they stay saved even when that request fails; reLogin
				// later routes that style to weixinReLogin.
				AppHandler.getInstance().saveLoginConfig(
						String.valueOf(userId), password, "Weixin");
				try {
					responseWeixindata = AppHandler.getInstance()
							.requestWeixinLogin(wxloginRequest);
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return responseWeixindata;
	}
}
