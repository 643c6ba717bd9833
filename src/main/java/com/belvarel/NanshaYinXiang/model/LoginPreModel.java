/*
 * Holds a single random string, readable but not settable here.
 */
package com.belvarel.NanshaYinXiang.model;

public class LoginPreModel {
	protected String random;

	public String getRandom() {
		return random;
	}
}
