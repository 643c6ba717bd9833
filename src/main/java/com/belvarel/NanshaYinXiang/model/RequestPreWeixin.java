/*
 * Builds the parameters that trade a WeChat auth code for the user's WeChat identity. The type is
 * fixed to "weixin_code" and the company is set in the constructor.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges the WeChat auth code for the WeChat identity.
 */
public class RequestPreWeixin {
	private String company;
	private String code;

	public RequestPreWeixin() {
		company = "guang";
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Map<String, String> requestWxLoginArgs() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "weixin_code");
		// If setCode was never called, the key is still put, with a null value.
		map.put("code", code);
		map.put("company", company);
		return map;
	}
}
