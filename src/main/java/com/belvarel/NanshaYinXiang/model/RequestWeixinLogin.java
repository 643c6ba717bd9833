/*
 * Builds login parameters for a WeChat user. The type is fixed to "weixin" and the company is set
 * in the constructor.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in as a WeChat user: the key is the user id, the password openid.unionid encrypted.
 */
public class RequestWeixinLogin {
	private String company;
	/**
	 * An int sent as its decimal string. It is 0 if never set.
	 */
	private int key;
	private String password;

	public RequestWeixinLogin() {
		company = "guang";
	}

	public void setKey(int key) {
		this.key = key;
	}

	/**
	 * Takes the value already encrypted. No encryption happens here.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, String> requestWxLoginArgs() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "weixin");
		map.put("key", String.valueOf(key));
		map.put("password", password);
		map.put("company", company);
		return map;
	}
}
