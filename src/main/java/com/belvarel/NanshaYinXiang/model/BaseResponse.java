/*
 * Common reply fields: a code starting at -1000, message, description and time; isDone is true
 * only for code 0.
 */
package com.belvarel.NanshaYinXiang.model;

public class BaseResponse {

    protected int code = -1000;
    protected String message;
    protected String desc;
    protected long time;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Boolean isDone() {
        return code==0;
    }

	public long getTime() {
	
		return time;
	}
}
