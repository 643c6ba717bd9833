/*
 * Comment response whose data payload is returned as the comment content.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseComment extends BaseResponse {
	protected CommentContent data;
	
	public CommentContent getComment() {
		return data;
	}
}
