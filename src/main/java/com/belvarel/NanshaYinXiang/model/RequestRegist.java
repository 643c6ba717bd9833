/*
 * Collects the fields of a register request and turns them into parameters. The company comes from
 * the constructor.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * type "email" registers by e-mail, any other type by mobile number.
 */
public class RequestRegist {
	private String company;
	private String type;
	private String email;
	private String mobile;
	private String password;
	private String random;

	public RequestRegist() {
		company = "guang";
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public Map<String, String> requestRegistArgs() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// email and mobile are left out when unset, so only the one matching the type is sent.
		// password and random are always put, even when null.
		if (email != null)
			map.put("email", email);
		if (mobile != null)
			map.put("mobile", mobile);
		map.put("password", password);
		map.put("random", random);
		map.put("company", company);
		return map;
	}
}
