/*
 * Builds a one-entry parameter map holding the user's type; the user must be set first.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestCheck {

	protected UserModel user;

	public void setUser(UserModel user) {
		this.user = user;
	}

	public Map<String, String> requestCheck() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", user.getType());
		return map;
	}

}
