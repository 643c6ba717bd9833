/*
 * Holds a WeChat user's profile. The lowercase field names match the keys of WeChat's user info
 * response.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;

/**
 * 微信用户信息
 */
public class WeixinUserModel implements Serializable {
	protected String openid;
	protected String unionid;
	protected String nickname;
	protected int sex; // 1 男
	protected String headimgurl;

	public String getOpenId() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getNickName() {
		return nickname;
	}

	/**
	 * Only 1 gives true. 0, 2 or any other value gives false.
	 */
	public Boolean getGender() {
		return sex == 1;
	}

	public String getHeaderUrl() {
		return headimgurl;
	}
}
