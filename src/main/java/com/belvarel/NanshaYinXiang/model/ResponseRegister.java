/*
 * Registration response; getRandom reads the random value from data, which must be present.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseRegister extends BaseResponse{
	 protected RegisterModel data;
	 
	 public String getRandom() {
		 return data.getRandom();
	 }
}
