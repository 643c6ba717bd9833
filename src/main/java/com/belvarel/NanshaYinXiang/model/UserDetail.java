/*
 * Payload that holds the user which the login responses unwrap.
 */
package com.belvarel.NanshaYinXiang.model;

public class UserDetail {
	protected UserModel user;
	
	public UserModel getUser() {
		return user;
	}
	
}
