/*
 * Shield-list response; getShields returns the user list held inside data.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class ResponseShieldList extends BaseResponse {
	protected ShieldListDetails data;
	
	public List<UserModel> getShields() {
		return data.getList();
	}
}
