/*
 * Builds the user-id parameters for a block or unblock request.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The shield flag picks add or delete and stays with the caller, as in RequestLike.
 */
public class RequestShield {
	protected int id;
	/**
	 * Not sent to the server. The caller reads getShield to choose between the add and delete
	 * calls.
	 */
	protected Boolean shield;

	public void setId(int id) {
		this.id = id;
	}

	public void setShield(Boolean shield) {
		this.shield = shield;
	}

	public Boolean getShield() {
		return shield;
	}

	public Map<String, String> requestShield() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(id));
		map.put("user_type", "mbs");
		return map;
	}
}
