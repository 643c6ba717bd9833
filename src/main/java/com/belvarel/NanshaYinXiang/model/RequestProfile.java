/*
 * Turns a UserModel into the parameters for saving one's own profile or for fetching another
 * user's profile. setUser must be called before either builder.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestProfile {
	protected UserModel user;

	public void setUser(UserModel user) {
		this.user = user;
	}

	public Map<String, String> requestSet() {
		Map<String, String> map = new HashMap<String, String>();
		// The user's fields are read when the map is built, so edits made after setUser still
		// appear.
		map.put("nick", user.getNick());
		map.put("sex", user.getSex());
		map.put("mobile", user.getPhone());
		map.put("email", user.getEmail());
		return map;
	}

	public Map<String, String> requestOtherProfile() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(user.getUrlId()));
		map.put("user_type", user.getType());
		return map;
	}
}
