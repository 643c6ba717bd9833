/*
 * Carries a message text with a type that starts as "1".
 */
package com.belvarel.NanshaYinXiang.model;

public class BaseMessage {
	protected String Type = "1";
	protected String MSG;
	public String getMsg(){
		return MSG;
	};

}
