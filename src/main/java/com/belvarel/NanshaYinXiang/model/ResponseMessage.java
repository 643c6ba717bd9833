/*
 * Message response whose data payload is returned as the message content.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseMessage extends BaseResponse{
	protected MessageContent data;
	
	public MessageContent getMessages() {
		return data;
	}
	
}
