/*
 * User summary response whose data is a ResponseSummary page, returned as it is.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseUserSummary extends BaseResponse{
	protected ResponseSummary data;
	
	public ResponseSummary getSummary() {
		return data;
	}
}
