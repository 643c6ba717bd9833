/*
 * Builds install-request parameters from an id, device model, system text and random string.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestInstall {
	protected String id;
	protected String mobile_model;
	protected String mobile_system;
	protected String random;

	public void setId(String id) {
		this.id = id;
	}

	public void setDeviceDetail(String detail) {
		mobile_model = detail;
	}

	public void setOSDetail(String detail) {
		mobile_system = detail;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getRandomStr() {
		// Joins the cut id, model and system with no separators, e.g. id "abc", model "M1" and
		// system "11" give "abcM111"; any null field throws.
		return new StringBuilder().append(getString(id, 48))
				.append(getString(mobile_model, 32))
				.append(getString(mobile_system, 32)).toString();
	}

	public Map<String, String> requestInstall() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("company_code", "guang");
		map.put("mobile_id", getString(id, 48));
		map.put("mobile_model", getString(mobile_model, 32));
		map.put("mobile_system",getString (mobile_system, 32));
		map.put("random", random);
		return map;
	}
	private String getString(String orlStr, int length){
		// Keeps up to length characters, so a 40-character model limited to 32 keeps its first 32.
		return orlStr.length()>length?orlStr.substring(0, length):orlStr;
	}
}
