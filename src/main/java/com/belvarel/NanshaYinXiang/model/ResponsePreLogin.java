/*
 * Pre-login response; getRandom reads the random value from data, which must be present.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponsePreLogin extends BaseResponse{
	protected LoginPreModel data;
	
	public String getRandom() {
		return data.getRandom();
	}
}
