/*
 * Builds the parameters for an activation request from an id and a random string.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestActivation {
	protected String id;
	protected String random;

	public void setId(String id) {
		this.id = id;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getRandomStr() {
		return getString(id, 48);
	}

	public Map<String, String> requestActivate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("company_code", "guang");
		map.put("mobile_id", getString(id, 48));
		map.put("random", random);
		return map;
	}
	private String getString(String orlStr, int length){
		// Keeps at most the first length characters: a 60-character id becomes its first 48; a
		// null id throws.
		return orlStr.length()>length?orlStr.substring(0, length):orlStr;
	}
}
