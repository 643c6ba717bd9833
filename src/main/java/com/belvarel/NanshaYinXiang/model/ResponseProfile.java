/*
 * Profile response whose data payload is returned directly as the user.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseProfile extends BaseResponse{
	protected UserModel data;
	public UserModel getProfile() {
		return data;
	}
}
