/*
 * Login response; getUser unwraps the user from data, or gives null when data is absent.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseLogin extends BaseResponse {
	protected UserDetail data;
	public UserModel getUser() {
		return (data!=null)?data.getUser():null;
	}
}
