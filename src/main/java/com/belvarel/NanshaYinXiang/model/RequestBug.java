/*
 * Collects device model, OS text, report content, format and a random string into request
 * parameters, cutting model and system to a fixed size.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestBug {
	protected String mobile_model;
	protected String mobile_system;
	protected String content;
	protected String format;
	protected String random;

	public void setFormat(String format) {
		this.format = format;
	}

	public void setDeviceDetail(String detail) {
		mobile_model = detail;
	}

	public void setOSDetail(String detail) {
		// The given text is appended to "android" with no separator, so "9" is stored as
		// "android9".
		mobile_system = "android" + detail;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getRandomStr() {
		return new StringBuilder().append(getString(mobile_model, 32))
				.append(getString(mobile_system, 32)).toString();
	}

	public Map<String, String> requestBug() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("company_code", "guang");
		map.put("mobile_model", getString(mobile_model, 32));
		map.put("mobile_system", getString(mobile_system, 32));
		map.put("content", content);
		map.put("format", format);
		map.put("random", random);
		return map;
	}
	
	private String getString(String orlStr, int length){
		// A string longer than the limit is cut to one less than the limit: 40 characters with
		// limit 32 keep the first 31, while exactly 32 stays whole; null throws.
		return orlStr.length()>length?orlStr.substring(0, length-1):orlStr;
	}
}
